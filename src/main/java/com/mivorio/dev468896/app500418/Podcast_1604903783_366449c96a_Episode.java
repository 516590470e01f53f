/*
 * Shows one podcast episode taken from a playlist and lets the user play, pause, seek, stream,
 * download or delete it. Playback goes through a bound audio service, and downloads go through a
 * bound cache service. Both are bound in onStart and released in onStop, so every use of
 * audioService or cacheService is null-checked. Three local broadcast receivers compare each
 * event's URI with getCurrentUrl() and then refresh the status text, download bar, seek bar and
 * menu items. The fields playlist and trackIndex are set by showTrack and the service connections,
 * and they decide what "this episode" is for every check.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

/**
 * Activity that shows the track at trackIndex of playlist. Every status, menu and seek-bar
 * decision compares that track with what the audio service and the cache service report.
 */
public class Podcast_1604903783_366449c96a_Episode extends MivorioActivity {
	/**
	 * Handles cache-service events. LOADED is matched on the cache file name. STATUS_CHANGE is
	 * matched on the FILE extra. Every other action is matched on the FROM_URI extra, so events
	 * for other episodes change nothing on this screen.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();
			
			// LOADED fires when a cache file has been read, so visibility of download and delete
			// items is recomputed once the cached entries are known.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)){
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (fileName != null){
					// These names must stay equal to the ones passed to mergeAndDelete and
					// setCurrentFile.
					if (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604903783_366449c96a_cache.dat")){
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)){
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// The non-empty check keeps a blank URI from matching getCurrentUrl(), which
				// returns an empty string when no track is shown.
				if (fromUri != null && fromUri.length() > 0){
					if (fromUri.equals(getCurrentUrl())){
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					   "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)){
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0){
					if (fromUri.equals(getCurrentUrl())){
						// A finished download, or one already in the cache, hides the progress bar
						// and shows DOWNLOADED. saveCacheStatus then also stores the playback
						// position, but only when the service is on this track.
						hideProgress();
						updateMenuItems();
						showStatus(CacheStatus.DOWNLOADED);
						saveCacheStatus(fromUri, CacheStatus.DOWNLOADED);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)){
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0){
					if (fromUri.equals(getCurrentUrl())){
						// The "deleted" message is temporary. After 4500 ms the runnable below
						// replaces it with the live player or cache status.
						setStatusMessage(context.getString(R.string.status_deleted));

						if (handler != null){
							// Show the regular status again after the "deleted" message
							handler.postDelayed(new Runnable(){
								// Priority order: playing, then paused, then whatever the cache
								// service reports. If neither service is bound, only the menu
								// items are refreshed.
								public void run(){
									if (audioService != null){
										if (audioService.isPlaying()){
											showStatus(CacheStatus.PLAYING);
										} else if (audioService.isPaused()){
											showStatus(CacheStatus.PAUSED);
										} else if (cacheService != null){
											showStatus(cacheService.getStatus(getCurrentUrl()));
										}
									} else if (cacheService != null){
										showStatus(cacheService.getStatus(getCurrentUrl()));
									}
									
									updateMenuItems();
								}
							}, 4500);
						}

						Toast.makeText(Podcast_1604903783_366449c96a_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)){
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0){
					if (fromUri.equals(getCurrentUrl())){
						showStatus(CacheStatus.CANCELLED);						
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)){
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0){
					if (fromUri.equals(getCurrentUrl())){
						String errMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
	
						// An error text from the service is shown inside the error_message format.
						// Without one, the generic ERROR label is shown.
						if (errMsg != null && errMsg.length() > 0){
							setStatusMessage(context.getString(R.string.error_message, errMsg));
						} else {
							showStatus(CacheStatus.ERROR);
						}
						
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)){
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (fileName != null && fileName.length() > 0){
					// STATUS_CHANGE carries the URI in the FILE extra rather than in FROM_URI.
					if (fileName.equals(getCurrentUrl())){
						String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (status != null){
							// Enum valueOf throws IllegalArgumentException for a string that is
							// not a CacheStatus constant name, so the sender must use the exact
							// names.
							CacheStatus statusValue = CacheStatus.valueOf(status);
							showStatus(statusValue);
							updateMenuItems();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Handles downloader progress, cancel and error events for the shown episode. Each of them
	 * refreshes the menu because download or cancel visibility depends on download state.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)){
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0){
					if (fromUri.equals(getCurrentUrl())){
						long currentBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
						// A total of 0 means the length is unknown, so only the byte count so far
						// is shown and the progress bar is left as it is. For example, with 524288
						// of 1048576 bytes the bar is set to half and stays visible.
						if (totalBytes > 0){
							setStatusMessage(FormatUtils.formatByteRange(context, currentBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
							// The progress bar takes int values, so the byte counts are narrowed
							// through FormatUtils.toIntExact before setDownloadProgress.
							setDownloadProgress(FormatUtils.toIntExact(currentBytes), FormatUtils.toIntExact(totalBytes));
						} else {
							setStatusMessage(FormatUtils.formatByteSize(context, currentBytes, context.getString(R.string.downloading_x_bytesize)));
						}

						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)){
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0){
					if (fromUri.equals(getCurrentUrl())){
						showStatus(CacheStatus.CANCELLED);						
						hideProgress();
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)){
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0){
					if (fromUri.equals(getCurrentUrl())){
						String errMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
	
						if (errMsg != null && errMsg.length() > 0){
							setStatusMessage(context.getString(R.string.error_message, errMsg));
						} else {
							showStatus(CacheStatus.ERROR);
						}
	
						hideProgress();
						updateMenuItems();
					}
				}
			}
		}
	}
	
	/**
	 * Handles player events. State changes are applied only when the service reports this screen's
	 * player type and this exact track. Position events are matched by file URI. Track changes
	 * follow the service only while it plays this playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)){
				String stateValue = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// Four conditions must hold: player type 2 (the value this screen gives the
				// service), a playlist, a reported item, and the playlist's current index equal to
				// the shown track holding the same item. Otherwise the else branch resets the
				// controls, because the event is about another track or player.
				if (playerType == 2 &&
						playlist != null && currentItem != null &&
						playlist.getCurrentIndex() == trackIndex &&
						currentItem.isSameAs(playlist.getCurrentItem())){
					// Enum valueOf throws NullPointerException on a null string and
					// IllegalArgumentException on an unknown name, so STATE must hold a
					// PlaybackState constant name.
					PlaybackState state = PlaybackState.valueOf(stateValue);
					
					updatePlayPauseButtons(state == PlaybackState.Playing);

					// Playing and Stopped use the cache status when one exists, through
					// resolveStatus. Paused is fixed. Preparing and any other state return before
					// showStatus, so status is never null when it is shown.
					CacheStatus status = null;
					
					if (state == PlaybackState.Playing){
						setupSeekBar();
						startBlinking();
						status = resolveStatus(getCurrentUrl(), CacheStatus.PLAYING);
					} else if (state == PlaybackState.Stopped){
						resetSeekBar();
						startBlinking();
						status = resolveStatus(getCurrentUrl(), CacheStatus.STOPPED);
					} else if (state == PlaybackState.Paused){
						stopBlinking();
						status = CacheStatus.PAUSED;
					} else if (state == PlaybackState.Preparing){
						// While preparing, "buffering" is shown only for a remote item that is not
						// cached. A local or cached file keeps its current status text.
						startBlinking();
						
						if (playlist != null){
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null && item.isRemote()){
								if (cacheService == null || !cacheService.isCached(item.uri)){
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
						
						return;
					} else {
						return;
					}

					showStatus(status);

					// Once this track plays, the "go to current track" item may need to change
					// visibility.
					if (state == PlaybackState.Playing){
						updateGotoVisibility();
					}
				} else {
					// Some other track or player changed state, so this screen shows a stopped
					// control: seek bar at 0 and the play button visible.
					resetSeekBar();
					updatePlayPauseButtons(false);
					startBlinking();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)){
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (isCurrentFile(fileName)){
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null){
						// getSeekBar() has just stored the view in seekBar, so the field is
						// non-null here.
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}

					if (cacheService != null){
						// Storing the position per URI lets restoreSavedPosition and setupSeekBar
						// resume from it when the episode is reopened.
						cacheService.setPosition(fileName, position);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)){
				// The default is -1. showTrack ignores an index with no item, so a missing extra
				// changes nothing.
				int newIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// The screen follows a new track only while the service's playlist is this one;
				// changes in another playlist are ignored.
				if (newIndex != trackIndex && isPlaylistActive()){
					showTrack(newIndex);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)){
				if (audioService != null){
					showStatus(CacheStatus.ERROR);
				}
			}
		}
	}
	
	/**
	 * Static, so it is shared by every instance. It gates the download entries of the context menu
	 * and the download, cancel and delete items in onPrepareOptionsMenu.
	 */
	private static boolean downloadsEnabled = true;
	
	private static MivorioActivity.AdHelper accessChecker = new MivorioActivity.AdHelper();
	
	/**
	 * Resolved once in onCreate from the activity-class list, then used in showTrack to build a
	 * page title.
	 */
	int podcastId = -1;
	
	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloadReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Bound flags are set when a connection arrives. Requested flags are set when bindService is
	 * called. onStart checks both to avoid binding twice, and onStop unbinds the audio service
	 * when either flag is set.
	 */
	private boolean audioBound;
	private boolean cacheBound;
	private boolean audioBindRequested;
	private boolean cacheBindRequested;
	private AudioService audioService;
	private AudioCacheService cacheService;
	
	/**
	 * Toggled on every blinker tick to alternate the current-time text between visible and
	 * invisible.
	 */
	private boolean blinkVisible;
	private int headerColor;
	
	/**
	 * The playlist being browsed. When the service already holds the same playlist,
	 * audioConnection swaps in the service's instance, so current index and state are shared.
	 */
	private Playlist playlist;
	
	/**
	 * Captured in onCreateOptionsMenu. They stay null until the menu exists, which is why every
	 * visibility update checks them.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	
	/**
	 * -1 means no track is shown yet. showTrack sets it only after the playlist has an item at
	 * that index.
	 */
	private int trackIndex = -1;
	private boolean shareEnabled = true;
	
	/**
	 * Default player type for the play button. onStart refreshes it from PodcastPreferences.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	
	/**
	 * Created with the activity, so it posts runnables back to the thread that built the activity,
	 * the UI thread. It is used for the delayed status restore after a delete.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Initial tint for controls and texts. applyThemeColor overwrites it.
	 */
	private int themeColor = -536870913;
	
	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();
	
	/**
	 * Returns the cache service's status for the URI. Falls back to defaultValue when the service
	 * is unbound or reports NONE. For example, a remote episode never downloaded gives NONE, so a
	 * Playing event shows PLAYING.
	 */
	private CacheStatus resolveStatus(String fileName, CacheStatus defaultValue){
		CacheStatus status = CacheStatus.NONE;
		if (cacheService != null){
			status = cacheService.getStatus(fileName);
		}
		if (status == CacheStatus.NONE){
			status = defaultValue;
		}
		return status;
	}
	
	/**
	 * Runs after binding the audio service. It wires the seek bar and reconciles this screen's
	 * playlist with the one the service already holds.
	 */
	private ServiceConnection audioConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName className, IBinder service){
			// The binder holds the service through a reference whose get() can return null. In
			// that case the method returns early and audioBound stays false.
			audioService = (AudioService)((WeakBinder)service).reference.get();
			if (audioService == null){
				return;
			}
			
			audioBound = true;
			
			// Duration and position can now be read from the service, so the seek bar is rebuilt.
			setupSeekBar();

			if (playlist != null){
				Playlist deviceList = audioService.getPlaylist();
				// needScan stays true unless the service already has this playlist or is busy with
				// another one. Only then is our playlist handed over.
				boolean needScan = true;
				if (deviceList != null && deviceList.size() != 0){
					if (playlist.isSamePlaylist(deviceList)){
						needScan = false;
						// Adopting the service's instance keeps current index and state in one
						// object for both sides.
						playlist = deviceList;
					} else {
						// Leave an active playlist of the service alone
						PlaybackState deviceState = deviceList.state;
						// A different playlist that is preparing, playing or paused is left in the
						// service, so opening this screen does not interrupt it.
						if (deviceState == PlaybackState.Preparing ||
							deviceState == PlaybackState.Playing ||
							deviceState == PlaybackState.Paused){
							needScan = false;
						}
					}
				}
				
				if (needScan){
					audioService.setPlaylist(playlist);
					// Player type 2 is the value AudioServiceReceiver checks before applying state
					// events to this screen.
					audioService.playerType = 2;
				}
				
				// Forces onPrepareOptionsMenu to run again, so the go-to item reflects the
				// now-known service playlist.
				supportInvalidateOptionsMenu();
				
				if (audioService != null){
					if (playlist.getCurrentIndex() == trackIndex){
						// If the service is paused on the very item shown here, stopBlinking is
						// called so the time text reflects the paused state.
						if (audioService.state == PlaybackState.Paused){
							AudioItem pausedItem = playlist.getCurrentItem();
							if (pausedItem != null && pausedItem.isSameAs(audioService.getCurrentItem())){
								stopBlinking();
							}
						}
					}
				}
			} else {
				// No playlist yet, as when the screen is reopened without extras. The service's
				// list is adopted only if the service uses player type 2 and the list names this
				// activity class, by full name or by a contained activity name. Its current track
				// is then shown.
				Playlist deviceList = audioService.getPlaylist();
				if (deviceList != null && deviceList.size() > 0){
					if (audioService.getPlayerType() == 2){
						String thisType = getClass().getName();
						if (thisType.equals(deviceList.activityClassName) || thisType.contains(deviceList.activityName)){
							playlist = deviceList;
							showTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}
	
		@Override
		public void onServiceDisconnected(ComponentName arg0){
			audioBound = false;
			audioService = null;
		}
	};
	
	/**
	 * Runs after binding the cache service. It selects this podcast's cache file, then shows the
	 * status and saved position of the shown track.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName className, IBinder service){
			cacheService = (AudioCacheService)((WeakBinder)service).reference.get();
			// cacheBound is set before the null check, so onStop unbinds even when the service
			// reference was already gone.
			cacheBound = true;
			
			if (cacheService != null){
				// The merge runs before setCurrentFile, so entries from the shared file end up in
				// the podcast-specific file that is then selected.
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604903783_366449c96a_cache.dat");
				
				if (playlist != null){
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null){
						updateCacheStatus(item.uri);
						// The saved position is restored only when the service is not on this
						// track. When it is, setupSeekBar and progressUpdater show the live
						// position instead.
						if (audioService != null){
							boolean isCurrentTrack = false;
							if (playlist.isSamePlaylist(audioService.getPlaylist())){
								if (audioService.currentIndex == trackIndex){
									isCurrentTrack = true;
								}
							}
							if (isCurrentTrack == false){
								restoreSavedPosition(item.uri);
							}
						} else {
							restoreSavedPosition(item.uri);
						}
					}
					updateMenuItems();
				}
			}
		}
	
		@Override
		public void onServiceDisconnected(ComponentName arg0){
			cacheBound = false;
			cacheService = null;
		}
	};
	
	/**
	 * Starts playback in the preferred player mode (playMode). It is installed on the play button
	 * and on the button area while nothing plays.
	 */
	final class PlayClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			playItem(playMode);
			getString(R.string.Podcast_1604903783_366449c96a_activity_title);
		}
	}
	
	final class PauseClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			pausePlayback();
		}
	}
	
	/**
	 * Each tick flips the current-time text between visible and invisible using blinkVisible. It
	 * does nothing until currentTimeText has been looked up.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable(){
		@Override
		public void run(){
			if (currentTimeText != null){
				if (blinkVisible){
					currentTimeText.setVisibility(View.VISIBLE);
				} else {
					currentTimeText.setVisibility(View.INVISIBLE);
				}
				
				blinkVisible = !blinkVisible;
			}
		}
	});
	
	/**
	 * Polls the service while it plays or is paused. Once a second it copies the position to the
	 * seek bar, but only if the service is on this track. It reposts itself only while playing, so
	 * a pause ends the loop until setupSeekBar posts it again.
	 */
	private Runnable progressUpdater = new Runnable(){
		@Override
		public void run(){
			if (seekBar != null && audioService != null){
				if (audioService.isPlaying() || 
					audioService.isPaused()){
					boolean isCurrentTrack = false;
					if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())){
						if (audioService.currentIndex == trackIndex){
							isCurrentTrack = true;
						}
					}
					
					if (isCurrentTrack){
						int pos = audioService.getPosition();
						// A position of 0 or less is shown as 0:00 rather than formatted.
						if (pos > 0){
							seekBar.setProgress(pos);
							setCurrentTime(FormatUtils.formatMilliseconds(pos));
						} else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
					
					if (audioService.isPlaying()){
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};
	
	/**
	 * The service is started before binding so it keeps running after this screen unbinds in
	 * onStop. If it is already bound, only the seek bar is refreshed.
	 */
	private void startAudioService(Intent intent){
		startService(intent);

		if (!audioBound){
			// The requested flag is set before bindService, so onStop unbinds even if the
			// connection has not arrived yet.
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}
	
	@Override
	protected boolean isHomeActivity(){
		return true;
	}
	
	@Override
	public String[] getActivityClasses(){
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected String getActivityType(){
		return "Podcast Episode";
	}
	
	@Override	
	protected String getActivityTitle(){
		return getString(R.string.Podcast_1604903783_366449c96a_activity_title);
	}
	
	@Override
	protected boolean isAdEnabled(){
		return accessChecker.isEnabled(this, "none");
	}
	
	@Override
	protected void setContentLayout(){
		setContentView(R.layout.audio_episode_main);
	}
	
	/**
	 * A header color of -1 keeps the previous header color. The theme color is always passed on,
	 * where -1 means "use the toolbar theme".
	 */
	@Override
	protected void applyColors(int headerColor, int themeColor){
		if (headerColor != -1){
			this.headerColor = headerColor;
			
			LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
			if (controls != null){
				controls.setBackgroundColor(this.headerColor);
			}

			LinearLayout header = (LinearLayout)findViewById(R.id.episode_header);
			if (header != null){
				header.setBackgroundColor(this.headerColor);
			}
		}
		
		applyThemeColor(themeColor);
	}
	
	/**
	 * Resolves -1 to the text color of the toolbar theme. When that attribute is missing (id 0),
	 * the stored themeColor is kept. The result tints the play and pause icons and the time,
	 * status, track and date texts.
	 */
	private void applyThemeColor(int themeColor){
		// -1 means: take the color from the toolbar theme
		if (themeColor == -1){
    		int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
    		if (attr != 0){
    			themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, attr));
				this.themeColor = themeColor;
    		}
		} else {
			this.themeColor = themeColor;
		}

		ImageView playImage = (ImageView)findViewById(R.id.play);
		if (playImage != null){
			playImage.setColorFilter(this.themeColor, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseImage = (ImageView)findViewById(R.id.pause);
		if (pauseImage != null){
			pauseImage.setColorFilter(this.themeColor, android.graphics.PorterDuff.Mode.SRC_IN);
		}
		TextView currentText = (TextView)findViewById(R.id.time_current);
		if (currentText != null){
			currentText.setTextColor(this.themeColor);
		}
		TextView statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null){
			statusText.setTextColor(this.themeColor);
		}
		TextView totalText = (TextView)findViewById(R.id.time_total);
		if (totalText != null){
			totalText.setTextColor(this.themeColor);
		}
		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (trackText != null){
			trackText.setTextColor(this.themeColor);
		}
		TextView dateText = (TextView)findViewById(R.id.date_text);
		if (dateText != null){
			dateText.setTextColor(this.themeColor);
		}
	}
	
	/**
	 * Adds an entry only when its id is not already in the menu, so calling it twice for the same
	 * id leaves one entry.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int textId){
		MenuItem item = menu.findItem(id);
		if (item == null){
			menu.add(Menu.NONE, id, 0, textId);
		}
	}

	/**
	 * Pauses only when the service is on this playlist and this track, so pausing from here cannot
	 * stop another episode. The cache status is set to PAUSED before the PAUSE intent is sent.
	 */
	private void pausePlayback(){
		if (audioService != null && playlist != null){
			boolean isActive = false;
			if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex){
				isActive = true;
			}
			if (isActive){
				if (cacheService != null){
					cacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
				}

				Intent pauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(pauseIntent);
			}
		}
	}
	
	@Override
	public void loadAds(){
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	/**
	 * The view is looked up lazily, because onStop clears statusText. STOPPED and READY show an
	 * empty line; every other status shows its label.
	 */
	private void showStatus(CacheStatus status){
		if (statusText == null){
			statusText = (TextView)findViewById(R.id.status_text);
		}
		
		if (statusText != null){
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY){
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}
	
	private void setStatusMessage(String message){
		if (statusText == null){
			statusText = (TextView)findViewById(R.id.status_text);
		}
		
		if (statusText != null){
			statusText.setText(message);
		}
	}
	
	/**
	 * The bar is shown only while progress is below max. For example, 300 of 1000 is visible, and
	 * 1000 of 1000 hides it.
	 */
	private void setDownloadProgress(int progress, int max){
		if (downloadProgress == null){
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null){
			downloadProgress.setMax(max);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Does nothing without a URI, the cache service and a playlist. The position is stored
	 * together with the status only when the service is on this track; otherwise only the status
	 * changes.
	 */
	private void saveCacheStatus(String fileName, CacheStatus status){
		if (fileName != null && cacheService != null && playlist != null){
			int position = -1;
			if (audioService != null && isTrackPlaying()){
				position = audioService.getPosition();
			}
			if (position != -1){
				cacheService.setPositionAndStatus(fileName, position, status);
			} else {
				cacheService.setStatus(fileName, status);
			}
		}
	}
	
	private void setTotalTime(String timeText){
		if (totalTimeText == null){
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		
		if (totalTimeText != null){
			totalTimeText.setText(timeText);
		}
	}
	
	private void setCurrentTime(String timeText){
		if (currentTimeText == null){
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		
		if (currentTimeText != null){
			currentTimeText.setText(timeText);
		}
	}
	
	/**
	 * Also caches the view in seekBar, so callers can use the field after a non-null result.
	 */
	private SeekBar getSeekBar(){
		if (seekBar == null){
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		if (seekBar != null){
			return seekBar;
		} else {
			return null;
		}
	}
	
	private boolean isCurrentFile(String url){
		return (url != null && url.length() > 0 && url.equals(getCurrentUrl()));
	}
	
	/**
	 * False without the cache service. Otherwise true only for QUEUED or DOWNLOADING.
	 */
	private boolean isQueuedOrDownloading(String uri){
		if (cacheService == null){
			return false;
		}
		
		CacheStatus status = cacheService.getStatus(uri);
		return (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
	}
	
	/**
	 * False without the cache service. Otherwise false for QUEUED, DOWNLOADING, DOWNLOADED and
	 * PLAYING, and true for every other status, such as NONE or CANCELLED.
	 */
	private boolean isDownloadable(String uri){
		if (cacheService == null){
			return false;
		} else {
			CacheStatus status = cacheService.getStatus(uri);
			return (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && 
					status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
		}
	}

	private boolean isDownloading(String uri){
		if (cacheService == null){
			return false;
		} else {
			CacheStatus status = cacheService.getStatus(uri);
			return (status == CacheStatus.DOWNLOADING);
		}
	}

	/**
	 * The go-to item shows only when the service is bound, a track is shown, the service plays
	 * this playlist, and the playlist's current index is not the shown one. The menu is
	 * invalidated only when visibility actually changes.
	 */
	private void updateGotoVisibility(){
		if (gotoCurrentItem != null){
			boolean isVisible = gotoCurrentItem.isVisible();
			boolean show = false;
			if (audioService != null){
				if (trackIndex != -1 && isPlaylistActive() && !isCurrentTrack()){
					show = true;
				}
			}
			if (isVisible != show){
				gotoCurrentItem.setVisible(show);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	/* Update the visibility of menu items based on the currently selected stream */
	private void updateMenuItems(){
		// updated collects whether any item changed, so the menu is rebuilt at most once and only
		// when needed.
		boolean updated = false;
		
		if (cacheService != null && playlist != null){
			String fileName = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			// canDownload means a remote item not yet in the cache. Both download and cancel
			// depend on it.
			boolean canDownload = (item != null && item.isRemote() && !cacheService.isCached(fileName)) ? true : false;
			
			if (downloadItem != null){
				boolean isVisible = downloadItem.isVisible();
				boolean show = (canDownload && isDownloadable(fileName)) ? true : false;
				if (isVisible != show){
					downloadItem.setVisible(show);
					updated = true;
				}
			}
			
			if (cancelDownloadItem != null){
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean show = (canDownload && isDownloading(fileName)) ? true : false;
				if (isVisible != show){
					cancelDownloadItem.setVisible(show);
					updated = true;
				}
			}
			
			if (deleteItem != null){
				boolean isVisible = deleteItem.isVisible(); 
				// Delete needs the item to allow downloads and a cached copy of the current URL.
				boolean show = (item != null && item.isDownloadable() && cacheService.isCached(getCurrentUrl())) ? true : false;
				if (isVisible != show){
					deleteItem.setVisible(show);
					updated = true;
				}
			}
		} else {
			// Without the cache service or a playlist, none of the three items can act, so all of
			// them are hidden.
			if (downloadItem != null){
				if (downloadItem.isVisible()){
					downloadItem.setVisible(false);
					updated = true;
				}
			}

			if (cancelDownloadItem != null){
				if (cancelDownloadItem.isVisible()){
					cancelDownloadItem.setVisible(false);
					updated = true;
				}
			}

			if (deleteItem != null){
				if (deleteItem.isVisible()){
					deleteItem.setVisible(false);
					updated = true;
				}
			}
		}
		
		if (updated){
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Stops the blink timer and leaves the time text visible. Nothing happens until
	 * currentTimeText has been looked up.
	 */
	private void startBlinking(){
		if (blinker != null){
			if (currentTimeText != null){
				blinker.stop();
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Starts the blink timer; the paused branches of the receiver and of syncWithService call
	 * this.
	 */
	private void stopBlinking(){
		if (blinker != null){
			blinker.start();
		}
	}

	/**
	 * True when the service's playlist is this screen's playlist, whichever track it is on.
	 */
	private boolean isPlaylistActive(){
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Plays the shown track. Local files and assets play at once. Remote items play from the cache
	 * when cached, stream in STREAM mode, and otherwise are queued for download. Each start passes
	 * the seek bar position as SEEK_TO.
	 */
	private void playItem(PlayerType playerType){
		if (playlist != null && playlist.isValidIndex(trackIndex)){
			if (audioService != null){
				// The service gets this playlist, player type 2 and autoplay before the PLAY
				// intent, so the receiver will accept the resulting state events.
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null){
				if (item.isLocalFile() || item.isAsset()){
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int position = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
					if (cacheService != null){
						// Saving the start position keeps the cache entry in step with where
						// playback begins.
						cacheService.setPosition(item.uri, position);
					}
					showStatus(CacheStatus.PLAYING);
					startAudioService(intent);
				} else if (!item.isLocalFile() && item.isRemote()){
					if (cacheService != null){
						if (cacheService.isCached(item.uri)){
							// Play the cached copy
							Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
							int position = getSeekPosition();
							intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
							cacheService.setPosition(item.uri, position);
							// The label is STREAMING only when the service is already streaming
							// this same file; otherwise it is PLAYING.
							showStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()
									? CacheStatus.STREAMING : CacheStatus.PLAYING);
							startAudioService(intent);
						} else if (playerType == PlayerType.STREAM){
							Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
							int position = getSeekPosition();
							intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
							cacheService.setPosition(item.uri, position);
							// In stream mode the label is PLAYING only if the service is already
							// on this file from a local copy; otherwise it is STREAMING.
							showStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()
									? CacheStatus.PLAYING : CacheStatus.STREAMING);
							startAudioService(intent);
						} else if (isDownloadable(item.uri)){
							// Download first, then play
							String url = item.uri;
							if (url != null && url.length() > 0){
								// Before the download is queued, the start position is saved so
								// the later playback resumes there. A false return from download()
								// or missing storage is reported with a toast.
								if (StorageUtils.isStorageAvailable()){
									cacheService.setPosition(item.uri, getSeekPosition());
									if (!cacheService.download(url, true)){
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						// A remote item cannot be played or downloaded without the cache service,
						// so the user is told instead.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle){
		super.onSaveInstanceState(bundle);
		// Stored under "Track"; onCreate reads the same key back into trackIndex.
		bundle.putInt("Track", trackIndex);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onBackPressed(){
		finish();
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater menuInflater = getMenuInflater();
    	menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled){
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null){
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			
			if (shareItem != null){
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		return super.createOptionsMenu(menuInflater, menu);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null){
			return;
		}
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (cacheService != null && playlist != null){
			AudioItem item = playlist.getItem(trackIndex);
			
			// Download, cancel and stream entries apply only to a remote episode that is not
			// cached. Cached or local episodes get play, pause and stop instead.
			if (item != null && item.isRemote() && !cacheService.isCached(getCurrentUrl())){
				if (downloadsEnabled && isDownloadable(getCurrentUrl())){
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);

					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				
				if (isQueuedOrDownloading(getCurrentUrl())){
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				
				boolean isPlaying = false;
				
				String fileName = getCurrentUrl();
				
				if (cacheService != null){
					CacheStatus status = cacheService.getStatus(fileName);
					
					// The Stream entry is offered only when the status is none of streaming,
					// downloading, downloaded, playing or paused.
					if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING &&
						status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING &&
						status != CacheStatus.PAUSED){
						isPlaying = true;
					} else {
						isPlaying = false;
					}
				}
				
				if (isPlaying){
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
				
				// isTrackPlaying() is evaluated first and is true only with a bound service, so
				// audioService.isPlaying() is reached only when it is non-null.
				if (isTrackPlaying() && audioService.isPlaying()){
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				
				if (isTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())){
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else {
				if (audioService == null){
					if (!isTrackPlaying() || !audioService.isPlaying()){
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				} else {
					if (!isTrackPlaying() || !audioService.isPlaying()){
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					
					if (isTrackPlaying() && audioService.isPlaying()){
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					
					if (isTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())){
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
			}

			// Rewind is offered only when the seek bar is past 0.
			if (seekBar != null && seekBar.getProgress() > 0){
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}

			// Delete is offered whenever a cached copy exists, whether the episode is remote or
			// not.
			if (cacheService.isCached(getCurrentUrl())){
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
		Intent intent = null;
		boolean isDownloadable = false;
		
		switch (item.getItemId()){
		case 11:	// Download and Play
			if (playlist != null){
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null){
					// A fresh request code keeps this play PendingIntent from replacing an earlier
					// one.
					int id = RequestCodes.next();
					PendingIntent pending = Podcast_1604903783_366449c96a.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, id);
		
					// When bound, the service is called directly. Otherwise the same URI, autoplay
					// flag and pending intent go to it as a DOWNLOAD intent.
					if (cacheService != null){
						cacheService.download(getCurrentUrl(), false, true, pending);
					} else {
						intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pending);
						startService(intent);
					}
				} else {
					return true;
				}
			} else {
				return true;
			}
			break;
		case 12:	// Download
			if (cacheService != null){
				cacheService.download(getCurrentUrl(), false);
			} else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case 13:	// Cancel Download
			if (cacheService != null){
				cacheService.cancelDownload(getCurrentUrl());
			}
			return true;
		case 14: // Stream
			// Stream sets the flag and falls into Play, so Stream always uses STREAM mode while
			// Play uses the preferred playMode.
			isDownloadable = true;
			// falls through to play in stream mode
		case 15: // Play
			playItem(isDownloadable ? PlayerType.STREAM : playMode);
			break;
		case 16: // Pause
			if (isTrackPlaying()){
				pausePlayback();
			}
			return true;
		case 17: // Stop
			if (isPlaylistActive()){
				intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		case 18: // Rewind
			if (isPlaylistActive()){
				// Seeks the service to 0 and stores 0 for the playlist's current item. The seek
				// bar is reset only when the service is on the shown track.
				audioService.seekTo(0);

				if (cacheService != null){
					if (playlist != null){
						AudioItem cacheItem = playlist.getCurrentItem();
						if (cacheItem != null){
							cacheService.setPosition(cacheItem.uri, 0);
						}
					}
				}

				if (getSeekBar() != null && isTrackPlaying()){
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		case 19:	// Delete
			if (cacheService != null){
				cacheService.delete(getCurrentUrl());
			} else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}

		getString(R.string.Podcast_1604903783_366449c96a_activity_title);

		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		if (gotoCurrentItem != null){
			if (playlist != null && audioService != null){
				boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				boolean isVisible = true;
				// Hidden when the service plays another playlist, when there is no current index
				// (-1), or when the current track is already shown.
				if (!isPlaylistActive || index == -1 || index == trackIndex){
					isVisible = false;
				}
				gotoCurrentItem.setVisible(isVisible);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}
		
		// downloadsEnabled also gates the options items. When it is false, all three are hidden,
		// just as with no service.
		if (downloadsEnabled && cacheService != null && playlist != null){
			String fileName = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean canDownload = (item != null && item.isRemote() && !cacheService.isCached(fileName)) ? true : false;
			
			if (downloadItem != null){
				downloadItem.setVisible(canDownload && isDownloadable(fileName));
			}
			if (cancelDownloadItem != null){
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(fileName));
			}
			if (deleteItem != null){
				deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentUrl()));
			}
		} else {
			if (downloadItem != null){
				downloadItem.setVisible(false);
			}
	
			if (cancelDownloadItem != null){
				cancelDownloadItem.setVisible(false);
			}
	
			if (deleteItem != null){
				deleteItem.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		Intent intent = null;
		
		switch (item.getItemId()){
		case R.id.goto_current_track:
			if (playlist != null){
				int index = playlist.getCurrentIndex();
				if (index != -1){
					showTrack(index);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			return true;
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			break;
		case R.id.rewind:	// Play from beginning
			if (isPlaylistActive()){
				audioService.seekTo(0);
				if (cacheService != null){
					if (playlist != null){
						AudioItem cacheItem = playlist.getCurrentItem();
						if (cacheItem != null){
							cacheService.setPosition(cacheItem.uri, 0);
						}
					}
				}

				if (getSeekBar() != null && isTrackPlaying()){
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		case R.id.stop: // Stop
			if (isPlaylistActive()){
				intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		case R.id.download:
			if (cacheService != null){
				cacheService.download(getCurrentUrl(), false);
			} else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case R.id.cancel_download:
			if (cacheService != null){
				cacheService.cancelDownload(getCurrentUrl());
			}
			return true;
		case R.id.delete:
			if (cacheService != null){
				cacheService.delete(getCurrentUrl());
			} else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			return true;
		case R.id.share:
			// Builds "title (artist, subject, date) uri", leaving out empty parts. For example,
			// title T with artist A and no subject or date gives "T (A) U". A date that DateParser
			// cannot parse is dropped.
			String share = "";
			// Without a playlist, the shared text falls back to the screen title.
			String album = getTitle().toString();
			
			if (playlist != null){
				AudioItem shareItem = playlist.getItem(trackIndex);
				if (shareItem != null){
					String trackName = shareItem.title;
					String artist = shareItem.artist;
					String subject = shareItem.album;
					String pubDate = shareItem.date;
					
					boolean hasArtist = (artist != null && artist.length() > 0);
					boolean hasSubject = (subject != null && subject.length() > 0);
					boolean hasDate = (pubDate != null && pubDate.length() > 0);
					
					if (hasArtist || hasSubject || hasDate){
						trackName += " (";
						if (hasArtist){
							trackName += artist;
							if (hasSubject){
								trackName += ", " + subject;
							}
							if (hasDate){
								Date pubAsDate = DateParser.parse(pubDate);
								if (pubAsDate != null){
									String pubText = DateUtils.formatDateTime(this, pubAsDate.getTime(), 
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									trackName += ", " + pubText;
								}
							}
						} else if (hasSubject){
							trackName += subject;
							if (hasDate){
								Date pubAsDate = DateParser.parse(pubDate);
								if (pubAsDate != null){
									String pubText = DateUtils.formatDateTime(this, pubAsDate.getTime(), 
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									trackName += ", " + pubText;
								}
							}
						} else if (hasDate){
							Date pubAsDate = DateParser.parse(pubDate);
							if (pubAsDate != null){
								trackName += DateUtils.formatDateTime(this, pubAsDate.getTime(),
										DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						
						trackName += ")";
					}
					
					share = trackName + " ";
					share += shareItem.uri;
				}
				// With a playlist, the text is always replaced by share. If there is no item at
				// trackIndex, that is an empty text.
				album = share;
			}
			
			Intent shareIt = new Intent(Intent.ACTION_SEND);
			shareIt.setType("text/plain");
			shareIt.putExtra(Intent.EXTRA_TEXT, 
					getString(R.string.listening_to, album));
			intent = shareIt;
			break;
		}
		
		if (intent != null){
			startActivity(intent);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onNewIntent(Intent intent){
		if (intent != null){
			setIntent(intent);
			
			Playlist loaded = Podcast_1604903783_366449c96a_PlaylistManager.getCurrentPlaylist();
			if (loaded != null){
				playlist = loaded;
			}

			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1){
				showTrack(index);
			}
		}
	}
	
	/**
	 * Compares the playlist's own current index with the shown one, without looking at the
	 * service.
	 */
	private boolean isCurrentTrack(){
		return (playlist != null && playlist.getCurrentIndex() == trackIndex);
	}
	
	/**
	 * True only when the service is bound, holds this playlist, and its currentIndex is the shown
	 * track.
	 */
	private boolean isTrackPlaying(){
		if (audioService != null && playlist != null){
			if (playlist.isSamePlaylist(audioService.getPlaylist())){
				if (audioService.currentIndex == trackIndex){
					return true;
				}
			}
		}
		return false;
	}
	
	private void resetSeekBar(){
		if (seekBar == null){
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null){
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex. Broadcast
	 * handlers compare incoming URIs against this value.
	 */
	private String getCurrentUrl(){
		String fileName = "";
		if (playlist != null){
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null){
				fileName = item.uri;
			}
		}
		return fileName;
	}
	
	private void hideProgress(){
		if (downloadProgress == null){
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		
		if (downloadProgress != null){
			downloadProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows a positive saved position on the seek bar. Otherwise it resets to 0:00. Without the
	 * cache service it changes nothing.
	 */
	private void restoreSavedPosition(String fileName){
		if (cacheService != null){
			int position = cacheService.getPosition(fileName);
			if (position > 0){
                if (getSeekBar() != null){
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				}
			} else {
				resetSeekBar();
			}
		}
	}
	
	private void updateCacheStatus(String fileName){
		if (cacheService != null){
			showStatus(cacheService.getStatus(fileName));
		}
	}
	
	/**
	 * The seek bar progress, in milliseconds, becomes the SEEK_TO position for playback. It is 0
	 * when the view is missing.
	 */
	private int getSeekPosition(){
		if (getSeekBar() != null){
    		return seekBar.getProgress();
		} else {
			return 0;
		}
	}
	
	/**
	 * Switches to the track at index. An index with no item leaves everything unchanged. Otherwise
	 * it sets trackIndex first, because later steps read getCurrentUrl(), and then fills texts,
	 * status, progress, duration, saved position, menus and player state in that order.
	 */
	private void showTrack(int index){
		if (playlist == null){
			return;
		}

		AudioItem audioItem = playlist.getItem(index);
		if (audioItem == null){
			return;
		}

		trackIndex = index;
        
		String trackUrl = audioItem.uri;
        
        String title = audioItem.title;
        String description = audioItem.description;
        String pubDate = "";
        
        if (audioItem.date != null && audioItem.date.length() > 0){
    		Date date = DateParser.parse(audioItem.date);
    		Date now = new Date();
    		if (date != null){
    			// A parsed date is shown relative to now, at minute resolution. An unparseable
    			// date string is shown as it is.
    			pubDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
    					DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
    		} else {
    			pubDate = audioItem.date;
    		}
        }
        
        TextView titleText = (TextView)findViewById(R.id.title_text);
        if (titleText != null){
        	titleText.setText(title);
        }

		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null){
			// Uses 1-based numbering. For example, index 0 in a 12-item playlist shows 1 and 12.
			String trackMsg = getString(R.string.x_of_y, (trackIndex + 1), playlist.size());
			if (trackText != null){
				trackText.setText(trackMsg);
				trackText.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackText != null){
				trackText.setVisibility(View.GONE);
			}
		}
        
        TextView dateText = (TextView)findViewById(R.id.date_text);
        if (pubDate != null && pubDate.length() > 0){
        	if (dateText != null){
        		dateText.setText(pubDate);
        		dateText.setVisibility(View.VISIBLE);
        	}
        } else {
        	if (dateText != null){
        		dateText.setVisibility(View.GONE);
        	}
        }
        
        TextView descriptionText = (TextView)findViewById(R.id.description_text);
        if (descriptionText != null){
        	String desc = description;
        	if (desc == null){
        		desc = getString(R.string.no_description);
        	}
        	descriptionText.setText(desc);
        }
        
		TextView artistHeadingText = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView)findViewById(R.id.artist_text);

		String artist = "";
      	if ((artist != null) && (artist.length() > 0)){
      		if (artistHeadingText != null){
      			artistHeadingText.setVisibility(View.VISIBLE);
      		}
      		if (artistLine != null){
      			artistLine.setVisibility(View.VISIBLE);
      		}
      		if (artistText != null){
      			artistText.setText(artist);
      			artistText.setVisibility(View.VISIBLE);
      		}
      	} else {
      		if (artistHeadingText != null){
      			artistHeadingText.setVisibility(View.GONE);
      		}
      		if (artistLine != null){
      			artistLine.setVisibility(View.GONE);
      		}
      		if (artistText != null){
      			artistText.setVisibility(View.GONE);
      		}
      	}
		
		updateCacheStatus(trackUrl);

		// The download bar stays only while this episode is downloading. Without the cache service
		// the state is NONE, so the bar is hidden.
		if (getCacheState(trackUrl) != CacheStatus.DOWNLOADING){
			hideProgress();
		}
		
		int fileLength = audioItem.duration;
		if (fileLength > 0){
			setTotalTime(FormatUtils.formatDuration(fileLength));
			if (getSeekBar() != null){
				// The item duration is multiplied by 1000 so the seek bar max uses the same
				// millisecond scale as the positions. For example, 1800 gives 1800000.
				seekBar.setMax(fileLength * 1000);
			}
		}

		restoreSavedPosition(trackUrl);

		updateGotoVisibility();
		
		updateMenuItems();
		
    	// Runs last, so the play/pause buttons and status reflect the service's current state for
    	// the track just shown.
    	syncWithService();
    	
		getString(R.string.Podcast_1604903783_366449c96a_activity_title);
		String pageTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, podcastId) + ")";
	}
	
	private CacheStatus getCacheState(String fileName){
		if (cacheService != null){
			return cacheService.getStatus(fileName);
		} else {
			return CacheStatus.NONE;
		}
	}

	/**
	 * Applies the service's current state to the buttons, blinking and status in the same way the
	 * state broadcast does. It does nothing while the service is unbound.
	 */
	private void syncWithService(){
		if (audioService != null){
			updatePlayPauseButtons(audioService.isPlaying());
			PlaybackState state = audioService.getState();
			if (state == PlaybackState.Playing){
				setupSeekBar();
				startBlinking();
				showStatus(resolveStatus(getCurrentUrl(), CacheStatus.PLAYING));
			} else if (state == PlaybackState.Paused){
				stopBlinking();
				showStatus(CacheStatus.PAUSED);
			} else if (state == PlaybackState.Stopped){
				resetSeekBar();
				startBlinking();
				showStatus(resolveStatus(getCurrentUrl(), CacheStatus.STOPPED));
			} else if (state == PlaybackState.Preparing){
				startBlinking();
				if (playlist != null){
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null && item.isRemote()){
						if (cacheService == null || !cacheService.isCached(item.uri)){
							setStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Always looks the view up again, because onStop clears the field. With the service prepared
	 * on this track, it uses the live duration and position; otherwise it uses the saved position.
	 * It then installs the drag listener and sets the buttons.
	 */
	private void setupSeekBar(){
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null && audioService != null){
			boolean isCurrentTrack = false;
			boolean isActive = false;

			if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())){
				isActive = true;
			}

			if (isActive){
				if (audioService.currentIndex == trackIndex){
					isCurrentTrack = true;
				}
			}
		
			// For example, with a prepared duration of 1800000 ms and a position of 60000, max is
			// 1800000 and the current text is formatted from 60000.
			if (audioService.isPrepared() && isCurrentTrack){
				seekBar.setMax(audioService.getDuration());
				int pos = audioService.getPosition();
				if (pos > 0){
					seekBar.setProgress(pos);
					setCurrentTime(FormatUtils.formatMilliseconds(pos));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0){
					setTotalTime(FormatUtils.formatMilliseconds(duration));
				} else {
					setTotalTime("0:00");
				}
				
				if (audioService.isPlaying()){
					// Starts the once-a-second progressUpdater loop, which keeps reposting itself
					// while playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item = null;
				if (playlist != null){
					item = playlist.getItem(trackIndex);
				}
					
				if (cacheService != null && item != null){
					int position = cacheService.getPosition(item.uri); 
					if (position > 0){
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
					// Only user drags act. Programmatic setProgress calls from the updater would
					// otherwise seek the service back to the position it just reported.
					if (fromUser){
						if (audioService != null){
							boolean isCurrentTrack = false;
							boolean isActive = false;
	
							if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())){
								isActive = true;
							}
	
							if (isActive){
								if (audioService.currentIndex == trackIndex){
									isCurrentTrack = true;
								}
							}
		
							if (isCurrentTrack){
								// The service seeks only when it is on this track. The saved
								// position is stored either way, so a later play starts from the
								// dragged point through getSeekPosition.
								audioService.seekTo(progress);
							}

							setCurrentTime(FormatUtils.formatMilliseconds(progress));

							if (cacheService != null){
								cacheService.setPosition(getCurrentUrl(), progress);
							}
						}
					}
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar){
				}
		
				@Override
				public void onStopTrackingTouch(SeekBar seekBar){
				}
			});
			
			boolean show = false;
			// Pause is shown only while the service plays this very track.
			if (audioService.isPlaying() && isCurrentTrack){
				show = true;
			}
			
			updatePlayPauseButtons(show);
		}
	}

	/**
	 * true shows pause and makes a tap on the button area pause. false shows play and makes a tap
	 * start playback.
	 */
	private void updatePlayPauseButtons(boolean show){
		if (playButton == null){
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null){
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (buttonsView == null){
			buttonsView = findViewById(R.id.buttons);
		}
		
		if (buttonsView != null){
			buttonsView.setOnClickListener(show ? pauseListener : playListener);
		}
		
		if (playButton != null){
			playButton.setVisibility(!(show) ? View.VISIBLE : View.GONE);
		}
		if (pauseButton != null){
			pauseButton.setVisibility((show) ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onStart(){
		super.onStart();

		if (playlist == null){
			playlist = Podcast_1604903783_366449c96a_PlaylistManager.getCurrentPlaylist();
		}
		
		if (playlist != null){
			if (trackIndex != -1){
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null){
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1){
						showTrack(index);
					}
				}
			}
		}

		playMode = PodcastPreferences.getPlayerType(this);

		if (!audioBound && !audioBindRequested){
			audioBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			// Binding alone creates the audio service. startService is sent only when playback
			// starts, through startAudioService.
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindRequested){
			cacheBindRequested = true;
			
			Intent startCacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// The cache service is both started and bound, so it keeps running once this screen
			// unbinds.
			startService(startCacheIntent);
			
			bindService(startCacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
		} else if (cacheBound){
			if (cacheService != null){
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604903783_366449c96a_cache.dat");
			}
		}

		// The receivers are set to null in onStop, so each start registers new ones.
		// NOW_PLAYING_TEXT_CHANGED has no branch in the receiver and so changes nothing.
		if (audioReceiver == null){
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null){
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		if (downloadReceiver == null){
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			downloadReceiver = new FileDownloaderReceiver();
			if (downloadReceiver != null){
				broadcastManager.registerReceiver(downloadReceiver, filter);
			}
		}

		if (cacheReceiver == null){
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
			if (cacheReceiver != null){
				broadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}
		
		setupSeekBar();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		setActivityTitle(R.string.Podcast_1604903783_366449c96a_activity_title);
		
		// Inflates the episode controls into the stub. NO_ID lets the inflated root keep the id
		// from its own layout.
		ViewStub bottomPanelStub = (ViewStub)findViewById(R.id.music_controls);
		if (bottomPanelStub != null){
			bottomPanelStub.setLayoutResource(R.layout.episode_controls);
			bottomPanelStub.setInflatedId(View.NO_ID);
			
			View controlsView = bottomPanelStub.inflate();
			if (controlsView == null){
				bottomPanelStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null){
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null){
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null){
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null){
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonsView == null){
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null){
			registerForContextMenu(buttonsView);
		}

		if (podcastId == -1){
			String name = "com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a";
			podcastId = ActivityUtils.indexOfActivityClass(this, name);
		}
		
		// Restores the track index saved under "Track". The track is shown here only if a playlist
		// already exists; otherwise onStart shows it.
		if (savedInstanceState != null){
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1){
				showTrack(trackIndex);
			}
		}
		
		if (playlist != null && trackIndex == -1){
			Intent intent = getIntent();
			if (intent != null){
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604903783_366449c96a_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// -1 takes the tint from the toolbar theme.
		applyThemeColor(-1);
	}
	
	@Override
	public void onDestroy(){
		if (blinker != null){
			blinker.stop();
		}

		super.onDestroy();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onStop(){
		super.onStop();
		
		AudioCacheService.release(this, cacheService);
		// Unbinds even when only a bind was requested, because bindService was already called for
		// it.
		if (audioBound || audioBindRequested){
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
			audioService = null;
		}

		if (cacheBound){
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}
		if (audioReceiver != null){
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloadReceiver != null){
			broadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}

		if (cacheReceiver != null){
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Clearing the cached views makes showStatus and setupSeekBar look them up again after the
		// next start.
		statusText = null;
		seekBar = null;
	}
}
