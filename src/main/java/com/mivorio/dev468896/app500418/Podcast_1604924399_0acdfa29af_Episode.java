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

// ************************************************
// Audio episode activity for this podcast module
// ************************************************
public class Podcast_1604924399_0acdfa29af_Episode extends MivorioActivity
{
	// The navigation drawer is enabled for this activity
	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	/**
	 * The array of activity classes for this module
	 */
	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Should we show the ad banner.
	 * @return true if the ad banner may be shown
	 */
	@Override
	protected final boolean isAdEnabled() {
		return accessChecker.isEnabled(this, "none");
	}

	/**
	 * Get the page name
	 * @return the page name
	 */
	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}
	
	
	/**
	 * Get the name used for the activity title.
	 * @return The string value for the activity name.
	 */
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604924399_0acdfa29af_activity_title);
	}

	/**
	 * Checks whether ads are allowed in this activity
	 */
	private static AdHelper accessChecker = new AdHelper();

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

	/* The audio service instance and it's connection to this activity */
	private boolean audioServiceBound;
	private boolean audioBindRequested;
	private AudioService audioService;
	private ServiceConnection audioServiceConnection = new ServiceConnection()  {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// Get the audio player service object
			WeakBinder weakBinder = (WeakBinder) binder;
			audioService = (AudioService) weakBinder.reference.get();
			if (audioService == null) return;
			audioServiceBound = true;
			
			// Update the seekbar, text, status, etc
			setupSeekBar();
			
			// If our playlist is still valid, assign it to the service as needed
			if (playlist != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				if (currentPlaylist == null || currentPlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					// This value is the same 2 sent as the PLAYER_TYPE extra in every intent here.
					// The STATE_CHANGED receiver ignores broadcasts whose type is not 2.
					audioService.playerType = 2;
					
				} else if (playlist.isSamePlaylist(currentPlaylist)) {
					playlist = currentPlaylist;
				} else {
					if (currentPlaylist.state != PlaybackState.Preparing &&
							currentPlaylist.state != PlaybackState.Playing &&
							currentPlaylist.state != PlaybackState.Paused) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				}
				supportInvalidateOptionsMenu();
				
				// Are we on the currently paused track? If so hide the text
				// indicating we're still preparing for playback
				if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
					if (audioService.state == PlaybackState.Paused) {
						AudioItem item = playlist.getCurrentItem();
						if (item != null && item.isSameAs(audioService.getCurrentItem())) {
							stopBlinking();
						}
					}
				}
			}
			else {
				// Try to get the active playlist and activity from the audio service
				Playlist currentPlaylist = audioService.getPlaylist();
				// With no playlist of our own, the service's playlist is adopted only if it is
				// non-empty, the service's player type is 2, and the playlist records this
				// activity. The record matches on an exact class name or on a name contained in
				// our class name.
				if (currentPlaylist != null && currentPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
					// Make sure the class owning the active playlist is the same
					String activityName = Podcast_1604924399_0acdfa29af_Episode.this.getClass().getName();
					if (activityName.equals(currentPlaylist.activityClassName) || activityName.contains(currentPlaylist.activityName)) {
						playlist = currentPlaylist;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className)  {
			audioServiceBound = false;
			audioService = null;
		}
	};
	
	/* The audio cache service and it's connection to this activity */
	private boolean cacheBound;
	private boolean cacheBindRequested;
	private AudioCacheService cacheService;
	private ServiceConnection cacheServiceConnection = new ServiceConnection()  {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// Get the cache service object
			WeakBinder weakBinder = (WeakBinder) binder;
			cacheService = (AudioCacheService) weakBinder.reference.get();
			cacheBound = true;
			if (cacheService != null) {
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604924399_0acdfa29af_cache.dat");
				
				// Restore the status and progress of the displayed track
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						refreshStatus(item.uri);
						// The live position of the track the service is playing takes priority.
						// The saved progress is restored only for any other track.
						boolean isPlayingTrack = (audioService != null && 
								playlist.isSamePlaylist(audioService.getPlaylist()) && 
								audioService.currentIndex == trackIndex); 
						if (!isPlayingTrack) restoreCachedProgress(item.uri);
					}
					// Since we loaded the index update our menu item statuses
					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className)  {
			cacheBound = false;
			cacheService = null;
		}
	};
	
	// Receiver that gets notifications from the audio service
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0); 
				AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				
				// Make sure we are on the currently playing track
				if (type == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == trackIndex &&
					currentItem.isSameAs(playlist.getCurrentItem())) {
						
					// The STATE extra must be the exact name of a PlaybackState constant. Enum
					// valueOf throws on any other string, and on null.
					PlaybackState playerState = PlaybackState.valueOf(state);
					updatePlayPauseButtons(playerState == PlaybackState.Playing);
					
					CacheStatus status = CacheStatus.STOPPED;
					if (playerState == PlaybackState.Playing) {
						setupSeekBar();
						startBlinking();
						status = resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING);
					} else if (playerState == PlaybackState.Paused) {
						stopBlinking();
						status = CacheStatus.PAUSED;
					} else if (playerState == PlaybackState.Stopped){
						resetSeekBar();
						startBlinking();
						status = resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED);
					} else if (playerState == PlaybackState.Preparing){
						startBlinking();
						// Display buffering status if the track isn't cached
						if (playlist != null) {
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri))) {
								String buffering = getString(R.string.buffering); 
								showStatusMessage(buffering);
							}
						}
						// Preparing returns early so the buffering message set above is not
						// overwritten by updateStatusText.
						return;
					} else {
						return;
					}
					updateStatusText(status);
					
					// Update the goto current menu item enabled status
					if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
						updateGotoMenuItem();
					}
					
				} else {
					resetSeekBar();
					updatePlayPauseButtons(false);
					startBlinking();
				}
				
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Extract the track URI from the message
				String trackUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Only respond if we are displaying the current track
				if (isCurrentTrack(trackUri)) {
					// Extract the seek position from the message
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					
					// Update seek bar and current time
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					}
					// If the cache service is available store the progress
					if (cacheService != null) {
						cacheService.setPosition(trackUri, position);
					}
				}
				
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				if (newTrackIndex != trackIndex && isServicePlayingPlaylist()) {
					showTrack(newTrackIndex);
				}

			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				if (audioService != null) {
					updateStatusText(CacheStatus.ERROR);
				}
			}
		}
	};
	private AudioServiceReceiver audioReceiver;

	// Receiver that gets notifications from the downloader service
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// getCurrentUri returns an empty string when no track is shown. Empty URIs are
				// rejected here, so a broadcast can never match "no track".
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					long currentLength = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long contentLength = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// A total of 0 means the length is unknown, so only the byte count is shown.
					// Example: 1500000 of 3000000 bytes sets max 3000000 and progress 1500000, and
					// the bar stays visible. At 3000000 of 3000000 the bar is hidden.
					if (contentLength > 0) {
						// Update progress bar + text
						String progressSize = FormatUtils.formatByteRange(context, currentLength, contentLength, context.getString(R.string.downloading_x_of_y_bytesize));
						showStatusMessage(progressSize);
						// ProgressBar works in int values, so the long byte counts are converted
						// before use.
						int currentIntLength = FormatUtils.toIntExact(currentLength);
						int contentIntLength = FormatUtils.toIntExact(contentLength);
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(contentIntLength);
							downloadProgress.setProgress(currentIntLength);
							downloadProgress.setVisibility(currentIntLength < contentIntLength ? View.VISIBLE : View.GONE);
						}
					} else {
						String progressSize = FormatUtils.formatByteSize(context, currentLength, context.getString(R.string.downloading_x_bytesize));
						showStatusMessage(progressSize);
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					updateStatusText(CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						String messageText = context.getString(R.string.error_message, message);
						showStatusMessage(messageText);
					} else {
						updateStatusText(CacheStatus.ERROR);
					}
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	};
	private FileDownloaderReceiver downloaderReceiver;

	// Receiver that gets notifications from the audio cache service
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only loads of the two index files this activity uses change its menu.
				if (filename != null &&
					(filename.equals("audio_cache.dat") ||
					 filename.equals("Podcast_1604924399_0acdfa29af_cache.dat"))) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action) ) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					hideDownloadProgress();
					updateMenuItems();
					updateStatusText(CacheStatus.DOWNLOADED);
					// Assign the downloaded status to the uri, keeping the playback position if known
					if (cacheService != null && playlist != null) {
						// -1 stands for "no audio service on this track". In that case only the
						// status is stored, and any saved position is left as it was.
						int position = isPlayingThisTrack() ? audioService.getPosition() : -1;
						if (position != -1) {
							cacheService.setPositionAndStatus(fromUri, position, CacheStatus.DOWNLOADED);
						} else {
							cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					showStatusMessage(context.getString(R.string.status_deleted));
					// Replace the status text after a few seconds: if
					// playing or paused keep the current status, otherwise use the status
					// from the cache service
					if (handler != null) {
						// The "deleted" message stays for 4.5 seconds. It is then replaced by the
						// playing or paused state if the service reports one, and otherwise by the
						// cache status. The runnable may fire after onStop, so every service is
						// null-checked again at that point.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										updateStatusText(CacheStatus.PLAYING);
									} else if (audioService.isPaused()) {
										updateStatusText(CacheStatus.PAUSED);
									} else if (cacheService != null) {
										updateStatusText(cacheService.getStatus(getCurrentUri()));
									}
								} else if (cacheService != null) {
									updateStatusText(cacheService.getStatus(getCurrentUri()));
								}
								updateMenuItems();
							}
						}, 4500);
					}
					String deletedMsg = context.getString(R.string.downloaded_file_deleted);
					Toast.makeText(Podcast_1604924399_0acdfa29af_Episode.this, deletedMsg, Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					updateStatusText(CacheStatus.CANCELLED);
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						String messageText = context.getString(R.string.error_message, message);
						showStatusMessage(messageText);
					} else {
						updateStatusText(CacheStatus.ERROR);
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (file != null && file.length() > 0 && file.equals(getCurrentUri())) {
					String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (status != null) {
						// The STATUS extra must be the exact name of a CacheStatus constant, or
						// valueOf throws.
						CacheStatus cacheStatus = CacheStatus.valueOf(status);
						updateStatusText(cacheStatus);
						updateMenuItems();
					}
				}
			}
		}
	};
	private AudioCacheServiceReceiver cacheReceiver;

	private LocalBroadcastManager localBroadcastManager;

	// Variables
	private Playlist playlist;
	int podcastId = -1;
	private int trackIndex = -1;
	private MenuItem gotoCurrentItem;
	private boolean shareEnabled = true;
	private static boolean downloadsEnabled = true;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ProgressBar downloadProgress;
	private PlayerType playMode = PlayerType.STREAM;

	private final Handler handler = new Handler();

	// Content views
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private SeekBar seekBar;
	private TextView statusText;
	private TextView currentTimeText;
	private TextView totalTimeText;
	
	// Accent color to apply to controls
	private int textColor = 0xDFFFFFFF; // white at 87% opacity

	// Background color of the controls and header
	private int backgroundColor;
    
	// Let the timer blink the current time text
	private Runnable blinker = new Runnable() {
		@Override
		public void run() {
			if (currentTimeText == null) return;
			// Each tick shows the text if it was hidden and hides it if it was shown.
			// startBlinking forces it visible right after starting the timer.
			currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
			blinkVisible = !blinkVisible;
		}
	};

	// Timer that blinks the current time text
	private BlinkTimer blinkTimer = new BlinkTimer(blinker);
	private boolean blinkVisible;

	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			startPlayback(playMode);
			getString(R.string.Podcast_1604924399_0acdfa29af_activity_title);
		}
	}
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			pausePlayback();
		}
	}

	@Override
	protected final void setContentLayout() {
		this.setContentView(R.layout.audio_episode_main);
	}

	// Reload the content ad
	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Always first in this method
		super.onCreate(savedInstanceState);
		
		// Get the broadcast manager
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Set the view title
		setActivityTitle(R.string.Podcast_1604924399_0acdfa29af_activity_title);

		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.episode_controls);
			// NO_ID keeps the id that the inflated layout declares instead of giving it the stub's
			// id.
			controls.setInflatedId(View.NO_ID);
			View inflated = controls.inflate();
			// Every view lookup in this class tolerates missing controls, so the empty stub is
			// simply hidden.
			if (inflated == null) {
				controls.setVisibility(View.GONE);
			}
		}

		// Setup button click+context menu+listeners
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			// We don't register a click handler here because it gets its listener dynamically assigned in a different function
			registerForContextMenu(buttonsView);
		}
		
		// Determine the id of this podcast 
		if (podcastId == -1) {
			final String podcastableClass = "com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af";
			podcastId = ActivityUtils.indexOfActivityClass(this, podcastableClass);
		}

		// Try to get the last track shown, if this is a saved instance
		if (savedInstanceState != null) {
			// onSaveInstanceState always writes "Track", so the 0 that getInt returns for a
			// missing key does not arise for bundles saved here.
			trackIndex = savedInstanceState.getInt("Track");
			
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		
		// Try to get the playlist and selected track, if there isn't a saved instance
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				// Get the intented playlist
				playlist = Podcast_1604924399_0acdfa29af_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}
		
		// Load the content ad
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);

		// Set the volume control stream to music (e.g. so volume changes while browsing track list)
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Set the default theme color (which will apply the text color)
		applyThemeColor(-1);
	}

	// Method to apply custom theme colors
	@Override
	protected final void applyColors(int primaryColor, int accentColor) {
		// -1 means "no primary color given". Because -1 is also opaque white (0xFFFFFFFF), opaque
		// white cannot be passed as an explicit color here.
		if (primaryColor != -1) {
			backgroundColor = primaryColor;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) controls.setBackgroundColor(backgroundColor);
			
			LinearLayout episodeHeader = (LinearLayout) findViewById(R.id.episode_header);
			if (episodeHeader != null) episodeHeader.setBackgroundColor(backgroundColor);
		}
		
		applyThemeColor(accentColor);
	}
	
	// Helper method to apply the specified color to related views, -1 uses the theme color
	private void applyThemeColor(int color) {
		// -1 selects the color from the toolbar theme attribute.
		if (color == -1) {
			// Check for a theme color contrasting with the background
			int colorThemeResourceId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			// 0 means the attribute did not resolve. textColor then keeps its previous value,
			// which starts as the 87% white default.
			if (colorThemeResourceId != 0) {
				Context themeValue = ThemeUtils.getThemedContext(this, colorThemeResourceId);
					
				int colorWithAlpha = ThemeUtils.getTextColor(themeValue);
				textColor = colorWithAlpha; 
			}
		} else {
			// Update the color we will apply
			textColor = color;
		}
		
		// Apply theme color to member views
		ImageView control = (ImageView)findViewById(R.id.play);
		if (control != null) {
			control.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		control = (ImageView)findViewById(R.id.pause);
		if (control != null) {
			control.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		TextView text = (TextView)findViewById(R.id.time_current);
		if (text != null) {
			text.setTextColor(textColor);
		}		
		text = (TextView)findViewById(R.id.status_text);
		if (text != null) {
			text.setTextColor(textColor);
		}		
		text = (TextView)findViewById(R.id.time_total);
		if (text != null) {
			text.setTextColor(textColor);
		}
		text = (TextView)findViewById(R.id.track_text);
		if (text != null) {
			text.setTextColor(textColor);
		}
		text = (TextView)findViewById(R.id.date_text);
		if (text != null) {
			text.setTextColor(textColor);
		}
	}
	
	// Add a context menu item if it does not already exist
	private static void addMenuItem(ContextMenu menu, int itemId, int titleResId) {
		// Adding an id that is already present is skipped, so no item appears twice.
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, Menu.NONE, titleResId);
		}
	}

	// Create the context menu, which is basically like the buttons menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		if (menu == null) return;
		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Only display download and cache options on downloadable files
		if (cacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null && item.isDownloadable() && !cacheService.isCached(getCurrentUri())) {
				if (downloadsEnabled && canDownload(getCurrentUri())) {
					addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentUri())) {
					addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}

				CacheStatus currentStatus = CacheStatus.STOPPED;
				if (cacheService != null) {
					currentStatus = cacheService.getStatus(getCurrentUri());
				}
				// Stream is offered only when the track is not already streaming, downloading,
				// downloaded, playing or paused.
				boolean showStream = (currentStatus != CacheStatus.STREAMING && currentStatus != CacheStatus.DOWNLOADING &&
						currentStatus != CacheStatus.DOWNLOADED && currentStatus != CacheStatus.PLAYING &&
						currentStatus != CacheStatus.PAUSED);
				if (showStream) {
					addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
				}
				// isPlayingThisTrack is true only with a bound service, so audioService has a
				// value whenever the call on the right runs.
				if (isPlayingThisTrack() && audioService.isPlaying()) {
					addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
				}
			} else {
				// With no service, isPlayingThisTrack is false, so Play is always offered and
				// audioService is never dereferenced.
				if (audioService == null) {
					if (!isPlayingThisTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
					}
				} else {
					if (!isPlayingThisTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
					}
					if (isPlayingThisTrack() && audioService.isPlaying()) {
						addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
					}
				}
			}
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
			}
			// Delete depends only on the cached state, whichever branch ran above.
			if (cacheService.isCached(getCurrentUri())) {
				addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	// Handle the context menu selections
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case MENU_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						// Intent used to start playback once the download completes
						int requestCode = RequestCodes.next();
						PendingIntent playIntent = Podcast_1604924399_0acdfa29af.getPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
						if (cacheService != null) {
							cacheService.download(getCurrentUri(), false, true, playIntent);
							// A break here reaches the final return true below the switch, just
							// like the return statements in the other cases.
							break;
						}
						// When the cache service is not bound yet, the same download is requested
						// by starting the service with an intent. The play intent travels as an
						// extra so playback can begin after the download.
						intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
						startService(intent);
						break;
					}
				}
				return true;

			case MENU_DOWNLOAD:
				if (cacheService != null) {
					cacheService.download(getCurrentUri(), false);
					return true;
				}
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
				return true;

			case MENU_CANCEL_DOWNLOAD:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUri());
				}
				return true;

			case MENU_STREAM:
				startPlayback(PlayerType.STREAM);
				break;

			case MENU_PLAY:
				startPlayback(playMode);
				break;

			case MENU_PAUSE:
				if (isPlayingThisTrack()) {
					pausePlayback();
				}
				return true;

			case MENU_STOP:
				if (isServicePlayingPlaylist()) {
					intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;

			case MENU_REWIND:
				if (isServicePlayingPlaylist()) {
					// The service rewinds the current track of its playlist. Its saved progress is
					// zeroed too, so a later resume does not jump back.
					audioService.seekTo(0);
					// Update the saved position of the current track as well
					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							cacheService.setPosition(currentItem.uri, 0);
						}
					}
					// The seek bar is reset only when the displayed track is the one the service
					// is on.
					if (getSeekBar() != null && isPlayingThisTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;

			case MENU_DELETE:
				if (cacheService != null) {
					cacheService.delete(getCurrentUri());
					return true;
				}
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				startService(intent);
				return true;

			default:
				return super.onContextItemSelected(item);
		}
		getString(R.string.Podcast_1604924399_0acdfa29af_activity_title);
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// Store a lookup to the menu items
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		// Show the share action item as an action item if enabled
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				// Use the share image
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		return super.createOptionsMenu(menuInflater, menu);
	}

	@Override
	public void onDestroy() {
		stopBlinking();
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Handle a new intent while the activity is already open
		if (intent != null) {
			// setIntent makes later getIntent calls, such as the one in onStart, see the new
			// TRACK_INDEX.
			setIntent(intent);
			
			// Update the playlist
			Playlist currentPlaylist = Podcast_1604924399_0acdfa29af_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				playlist = currentPlaylist;
			}
			
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			// A missing index (-1) keeps the track that is already shown.
			if (index != -1) {
				showTrack(index);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch(item.getItemId()) {
			case R.id.goto_current_track:
				if (playlist != null) {
					// Update to the current playlist
					int currentIndex = playlist.getCurrentIndex();
					// -1 means the playlist has no current track.
					if (currentIndex != -1) {
						showTrack(currentIndex);
					} else {
						String message = getString(R.string.no_current_track);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
				} else {
					String message = getString(R.string.error_no_playlist);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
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
	
			case R.id.cancel_download:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUri());
				}
				return true;
	
			case R.id.share:
				// Get the track title, or default to the activity title if no playlist is selected
				String trackTitle = "";
				String primaryTitle = getTitle().toString();

				// Determine what additional details to display
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						primaryTitle = audioItem.title;
						String artist = audioItem.artist;
						String album = audioItem.album;
						String date = audioItem.date;
						boolean haveArtist = (artist != null && artist.length() > 0);
						boolean haveAlbum = (album != null && album.length() > 0);
						boolean haveDate = (date != null && date.length() > 0);
						// Share text layout: the title, then in parentheses the artist, album and
						// date that are present, separated by commas, then a space and the URI.
						// Example: title "Ep 5" with artist "Host" only gives "Ep 5 (Host) "
						// followed by the URI. A date that cannot be parsed is left out.
						if (haveArtist || haveAlbum || haveDate) {
							
							// Build the track title based on the available data
							trackTitle = primaryTitle + " (";
							if (haveArtist) {
								trackTitle += artist;
								if (haveAlbum) {
									trackTitle += ", " + album;
								}
								if (haveDate) {
									// Try to parse the date string into a date
									Date addedDate = DateParser.parse(date);
									if (addedDate != null) {
										trackTitle += ", " + DateUtils.formatDateTime(this, addedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									} 
								}
							} else if (haveAlbum) {
								trackTitle += album;
								if (haveDate) {
									Date addedDate = DateParser.parse(date);
									if (addedDate != null) {
										trackTitle += ", " + DateUtils.formatDateTime(this, addedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									} 
								}
							} else if (haveDate) {
								Date addedDate = DateParser.parse(date);
								if (addedDate != null) {
									trackTitle += DateUtils.formatDateTime(this, addedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							trackTitle += ")";
						} else {
							trackTitle = primaryTitle;
						}
						trackTitle += " ";
						
						// Append the URL
						trackTitle += audioItem.uri;
					}
					primaryTitle = trackTitle;
				}

				// Launch the sharing activity
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String listeningTo = getString(R.string.listening_to, primaryTitle);
				intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
				
				startActivity(intent);
				return true;
	
			case R.id.stop:
				if (isServicePlayingPlaylist()) {				
					intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
	
			case R.id.rewind:
				if (isServicePlayingPlaylist()) {				
					audioService.seekTo(0);
					// Update the saved position of the current track as well
					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							cacheService.setPosition(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingThisTrack()) {
						seekBar.setProgress(0);
						String time = "0:00";
						setCurrentTimeText(time);
					}
				}
				return true;

			case R.id.delete:
				if (cacheService != null) {
					cacheService.delete(getCurrentUri());
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				return true;

			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// Called before the options menu is shown
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null) {
			// The "go to current" item is hidden without a playlist or a bound service.
			if (playlist == null || audioService == null) {
				gotoCurrentItem.setVisible(false);
			} else {
				boolean isInService = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				// It is shown only when the service holds our playlist, that playlist has a
				// current track, and a different track is on screen.
				gotoCurrentItem.setVisible(isInService && currentTrack != -1 && currentTrack != trackIndex);
			}
		}
		if (downloadsEnabled && cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean isDownloadable = (item != null && item.isDownloadable() && !cacheService.isCached(uri));
	
			if (downloadItem != null) {
				downloadItem.setVisible(isDownloadable && canDownload(uri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentUri()));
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
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Save the track index for the next activation
		savedInstanceState.putInt("Track", trackIndex);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Attempt to get the active playlist if we don't have one
		if (playlist == null) {
			playlist = Podcast_1604924399_0acdfa29af_PlaylistManager.getCurrentPlaylist();
		}
		
		// Extract caller info
		if (playlist != null) {
			// The track already on screen wins over the launch intent, so a stop and restart keeps
			// the user's place.
			int index = trackIndex;
			if (index != -1) {
				showTrack(index);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						showTrack(index);
					}
				}
			}
		}

		// Determine how playback should occur
		playMode = PodcastPreferences.getPlayerType(this);

		// Activate the audio service
		if (!audioServiceBound && !audioBindRequested) {
			audioBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Activate the cache service
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// The service is started before it is bound, so it keeps running after onStop unbinds.
			// A service that is only bound would be destroyed when its last binding goes.
			startService(intent);
			bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else {
			// When the cache service is already bound, only the two index files are reloaded.
			if (cacheBound && cacheService != null) {
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604924399_0acdfa29af_cache.dat");
			}
		}
		
		// Setup a broadcast receiver to handle results from the audio service
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) localBroadcastManager.registerReceiver(audioReceiver, filter);
		}

		// Setup a broadcast receiver to handle results from the file downloader
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) localBroadcastManager.registerReceiver(downloaderReceiver, filter);
		}

		// Setup a broadcast receiver to handle results from the audio cache service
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
			if (cacheReceiver != null) localBroadcastManager.registerReceiver(cacheReceiver, filter);
		}
		
		// Setup the original track
		setupSeekBar();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Release the cache service
		AudioCacheService.release(this, cacheService);
		
		// Disconnect the audio service
		if (audioServiceBound || audioBindRequested) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioBindRequested = false;
			audioService = null;
		}

		// Disconnect the audio cache service
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}

		// Dispose of the audio service receiver
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		// Dispose of the file downloader receiver
		if (downloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		// Dispose of the audio cache receiver
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Clear view references
		statusText = null;
		seekBar = null;
	}

	// Update the status text
	private void updateStatusText(CacheStatus status) {
		if (statusText == null) statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			// STOPPED and READY are shown as an empty status line.
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	// Start playback of the track
	private void startPlayback(PlayerType defaultPlayerType) {
		// Do not start playback if we can't get the selected playlist item info
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}
		
		// Hand the playlist to the audio service
		if (audioService != null) {
			// Every play hands this playlist to the service, replacing whatever it held before.
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}
		
		// Treat this as the current track
		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) return;

		// Playable or already downloaded items play directly
		if (item.isLocalFile() || item.isAsset()) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			// Playback starts from the seek bar position, and that position is also saved as the
			// track's progress.
			final int seekPosition = getSeekPosition(); 
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			if (cacheService != null) {
				cacheService.setPosition(item.uri, seekPosition);
			}
			updateStatusText(CacheStatus.PLAYING);
			startAudioService(intent);

		} else if (!item.isLiveStream() && item.isDownloadable()) {
			if (cacheService == null) {
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				return;
			}
			if (cacheService.isCached(item.uri)) {
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				final int seekPosition = getSeekPosition(); 
				intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
				cacheService.setPosition(item.uri, seekPosition);
				updateStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) &&
						audioService.isStreaming() ?  CacheStatus.STREAMING : CacheStatus.PLAYING);
				startAudioService(intent);
			} else {
				// Uncached tracks either stream or download according to the preferred player
				// type.
				if (defaultPlayerType == PlayerType.STREAM) {
					// Tell the audio service to stream the track
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					final int seekPosition = getSeekPosition(); 
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					cacheService.setPosition(item.uri, seekPosition);
					updateStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) &&
							audioService.isPlayingLocalFile() ?  CacheStatus.PLAYING : CacheStatus.STREAMING);
					startAudioService(intent);

				} else {
					// Only download if the track isn't already queued, downloading or downloaded
					if (!canDownload(item.uri)) return;

					// Verify we have a valid uri, otherwise do nothing, don't start the download service
					String uri = item.uri; 
					if (uri == null || uri.length() <= 0) return;

					// Make sure the external storage is mounted
					boolean externalStorageMounted = StorageUtils.isStorageAvailable();
					if (!externalStorageMounted) {
						Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						return;
					}
					
					// Store the current position
					cacheService.setPosition(item.uri, getSeekPosition());
					
					// Start downloading explicitly requested file
					boolean downloaded = cacheService.download(uri, true);
					if (!downloaded) {
						String message = getString(R.string.error_unable_to_start_download);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	// Start the audio service with the specified principal intent
	private void startAudioService(Intent intent) {
		// Tell the audio service to play
		startService(intent);

		// If we auto-requested a bind wait for the bind to complete before
		// trying to use the service, otherwise call setup explicitly since
		// the service has already been started above
		if (!audioServiceBound) {
			// The play intent doubles as the bind intent. onServiceConnected then runs
			// setupSeekBar once the bind completes.
			audioBindRequested = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			// Already bound, so the seek bar can be set up from the service right away.
			setupSeekBar();
		}
	}
	
	// Resolve the cache status for the specified uri. If the value is "NONE" return the alternate
	private CacheStatus resolveCacheStatus(String uri, CacheStatus alternate) {
	    // NONE, whether returned by the service or because no service is bound, falls back to the
	    // alternate. Example: with no cache service, resolveCacheStatus(uri, PLAYING) returns
	    // PLAYING.
	    CacheStatus value = CacheStatus.NONE;
	    if (cacheService != null) {
	        value = cacheService.getStatus(uri);
	    }
	    if (value != CacheStatus.NONE) {
	        return value;
	    }

	    return alternate;
	}
	
	// Pause track playback
	private void pausePlayback() {
		// Pause playback if we are on the current track
		if (audioService != null && playlist != null) {
			boolean isInService = playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isCurrentTrack = isInService && audioService.currentIndex == trackIndex;
			if (isInService && isCurrentTrack) {
				// Mark the currently playing track as paused
				if (cacheService != null) {
					// The cache entry is marked paused before the pause intent is sent.
					cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
				}
				
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
		}
	}
	
	// Periodically update the seek bar while playing
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Polling stops when onStop has cleared the seek bar or the service has gone.
			if (seekBar == null || audioService == null) return;
			if (!audioService.isPlaying() && !audioService.isPaused()) return;

			// Only update if we are on the currently playing track
			boolean isInService = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			boolean isCurrentTrack = isInService && audioService.currentIndex == trackIndex;
			if (isCurrentTrack) {
				int position = audioService.getPosition();
				// Positions of 0 or less are shown as 0:00.
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMilliseconds(position));
				} else {
					seekBar.setProgress(0);
					String time = "0:00";
					setCurrentTimeText(time);
				}
			}
			
			// Reschedule the handler if we are still playing
			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};
	
	// Setup the seekbar to show the proper playing status
	private void setupSeekBar() {
		// This is always looked up again because onStop sets seekBar to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null) {
			boolean isInService = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			boolean isCurrentTrack = isInService && audioService.currentIndex == trackIndex;
			// If the duration is unknown or another track is playing, the bar shows this track's
			// saved progress instead of the live position.
			if (!audioService.isPrepared() || !isCurrentTrack) {
				// Reset displays.. grab everything from the cache
				AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
				if (cacheService != null && item != null) {
					int position = cacheService.getPosition(item.uri);
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(0);
						String time = "0:00";
						setCurrentTimeText(time);
					}
				} else {
					seekBar.setProgress(0);
				}
			} else {
				// We have a current track, update the status
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMilliseconds(position));
				} else {
					seekBar.setProgress(0);
					String time = "0:00";
					setCurrentTimeText(time);
				}

				// Update time text
				int duration = audioService.getDuration();
				String timeText;
				if (duration > 0) {
					timeText = FormatUtils.formatMilliseconds(duration);
				} else {
					timeText = "0:00";
				}
				setTotalTimeText(timeText);
				
				// If we are playing poll the track
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			
			// Handle user interactions with the seekbar
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags seek. The setProgress calls made in this class pass fromUser
					// as false and do not loop back into the service.
					if (fromUser && audioService != null) {
						// Only seek if we are on the currently playing track
						if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
							audioService.currentIndex == trackIndex) {
							audioService.seekTo(progress);
						}
						setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
						
						// Update the saved position of the current track as well
						if (cacheService != null) {
							// Progress is saved even for a track that is not playing, so a later
							// play starts from the dragged position.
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
			});

			// Setup the play/pause buttons
			boolean isPlaying = (audioService.isPlaying() && isCurrentTrack);
			updatePlayPauseButtons(isPlaying);
		}
	}

	private void startBlinking() {
		// Blinking starts only after setCurrentTimeText has found the time view.
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	private void stopBlinking() {
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}

	// Update the status for the specified uri
	private void refreshStatus(String uri) {
		if (cacheService != null) {
			// Set the status text from the cache status
			CacheStatus cacheStatus = cacheService.getStatus(uri);
			updateStatusText(cacheStatus);
		}
	}
	
	// Restore the cached progress
	private void restoreCachedProgress(String uri) {
		if (cacheService != null) {
			// Get the saved position of the track
			int progress = cacheService.getPosition(uri);
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
			} else {
				resetSeekBar();
			}
		}
	}

	// Hide the download progress
	private void hideDownloadProgress() {
		if (downloadProgress == null) downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	// The UI components
	private void setTotalTimeText(String text) {
		if (totalTimeText == null) totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}
	private void setCurrentTimeText(String text) {
		if (currentTimeText == null) currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	private SeekBar getSeekBar() {
		if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}

	// Update the play and pause buttons visibility
	private void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {	// optional
			// Setup single click on buttons layout behaviour
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton != null) pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	// Determine whether the file specified is the currently displayed track
	private boolean isCurrentTrack(String trackUri) {
		// Null or empty URIs never count as the displayed track.
		return (trackUri != null && trackUri.length() > 0 && trackUri.equals(getCurrentUri()));
	}
	
	private boolean canDownload(String uri) {
		// With no cache service nothing can be downloaded, and isQueuedOrDownloading and
		// isDownloading below also return false.
		if (cacheService == null) return false;
		CacheStatus status = cacheService.getStatus(uri);
		return (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING &&
				status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
	}
	private boolean isQueuedOrDownloading(String uri) {
		if (cacheService == null) return false;
		CacheStatus status = cacheService.getStatus(uri);
		return (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
	}
	private boolean isDownloading(String uri) {
		if (cacheService == null) return false;
		CacheStatus status = cacheService.getStatus(uri);
		return (status == CacheStatus.DOWNLOADING);
	}
	private boolean isOnPlayingTrack() {
		return (playlist != null && playlist.getCurrentIndex() == trackIndex);
	}
	private boolean isServicePlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	private boolean isPlayingThisTrack() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex);
	}
	private int getSeekPosition() {
		// Without a seek bar, playback starts at 0.
		if (getSeekBar() != null) return seekBar.getProgress();
		return 0;
	}

	// Update the goto current track menu item
	private void updateGotoMenuItem() {
		if (gotoCurrentItem != null) {
			boolean visible = gotoCurrentItem.isVisible();
			boolean desiredVisible = (audioService != null && trackIndex != -1 &&
					isServicePlayingPlaylist() && !isOnPlayingTrack());
			// The menu is invalidated only when the visibility actually changes.
			if (visible != desiredVisible) {
				gotoCurrentItem.setVisible(desiredVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	// Update the menu item visibility based on the cache status of the current track
	private void updateMenuItems() {
		boolean needsUpdate = false;
		if (cacheService == null || playlist == null) {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				needsUpdate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				needsUpdate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				needsUpdate = true;
			}
		} else {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean isDownloadable = (item != null && item.isDownloadable() && !cacheService.isCached(uri));
	
			if (downloadItem != null) {
				boolean shouldShowDownload = isDownloadable && canDownload(uri);
				boolean isVisible = downloadItem.isVisible();
				if (isVisible != shouldShowDownload) {
					downloadItem.setVisible(shouldShowDownload);
					needsUpdate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean shouldShowDownload = isDownloadable && isDownloading(uri);
				boolean isVisible = cancelDownloadItem.isVisible();
				if (isVisible != shouldShowDownload) {
					cancelDownloadItem.setVisible(shouldShowDownload);
					needsUpdate = true;
				}
			}
			if (deleteItem != null) {
				boolean shouldShowDelete = item != null && item.isDownloadable() && cacheService.isCached(getCurrentUri());
				boolean isVisible = deleteItem.isVisible();
				if (isVisible != shouldShowDelete) {
					deleteItem.setVisible(shouldShowDelete);
					needsUpdate = true;
				}
			}
		}
		
		// Invalidate menu if we are changing a menu item state
		if (needsUpdate) {
			supportInvalidateOptionsMenu();
		}
	}
	
	private void showTrack(int index) {
		if (playlist == null) return;
		
		// Get the track or item from the correct source
		AudioItem item = playlist.getItem(index);
		// An index with no item is ignored, and trackIndex keeps its old value.
		if (item == null) return;

		// Load values
		trackIndex = index;
		String title = item.title;
		String description = item.description;
		String dateText = "";
		if (item.date != null && item.date.length() > 0) {
			// Try to parse the date, otherwise use the original string
			Date addedDate = DateParser.parse(item.date);
			Date currentDate = new Date();
			if (addedDate == null) {
				dateText = item.date;
			} else {
				// The date is shown relative to now at minute resolution. A date that cannot be
				// parsed is shown as the raw string.
				dateText = DateUtils.getRelativeTimeSpanString(addedDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			}
		}

		// Update the views. Keep in mind all views are optional and cannot be assumed to exist
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
		}
		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null) {
			// The display is 1-based: index 0 in a 10-item playlist reads as item 1 of 10.
			String trackText_string = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackText != null) {
				trackText.setText(trackText_string);
				trackText.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackText != null) {
				trackText.setVisibility(View.GONE);
			}
		}
		TextView dateTextView = (TextView) findViewById(R.id.date_text);
		if (dateText != null && dateText.length() > 0) {
			if (dateTextView != null) {
				dateTextView.setText(dateText);
				dateTextView.setVisibility(View.VISIBLE);
			}
		} else {
			if (dateTextView != null) {
				dateTextView.setVisibility(View.GONE);
			}
		}
		TextView descriptionView = (TextView) findViewById(R.id.description_text);
		if (descriptionView != null) {
			// A null description shows the placeholder string. An empty string is shown as is.
			descriptionView.setText((description == null) ? getString(R.string.no_description) : description);
		}
		View artistLine = findViewById(R.id.artist_line);
		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		String artistString = "";
		TextView artistView = (TextView) findViewById(R.id.artist_text);
		if (artistString.length() > 0) {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.VISIBLE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}
			if (artistView != null) {
				artistView.setText(artistString);
				artistView.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.GONE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.GONE);
			}			
			if (artistView != null) {
				artistView.setVisibility(View.GONE);
			}
		}
		
		// Update the status
		refreshStatus(item.uri);
				
		// Hide the download progress if it is visible but we shouldn't be downloading
		if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING) {
			hideDownloadProgress();
		}
		
		// Update the duration text
		if (item.duration > 0) {
			String timeString = FormatUtils.formatDuration(item.duration);
			setTotalTimeText(timeString);
			if (getSeekBar() != null) {
				// Multiplying by 1000 turns the item's duration into the millisecond scale the
				// service positions use. Example: 125 gives a max of 125000.
				seekBar.setMax(item.duration * 1000);
			}
		}
		
		// Restore the progress of the referenced item
		restoreCachedProgress(item.uri);
		
		// Update the menu items
		updateGotoMenuItem();
		updateMenuItems();

		// Setup the seekbar to show the current playing status
		// Must call syncWithService to handle the case where the
		// service is still preparing for playback
		syncWithService();

		// Page name for this track (currently unused)
		String activityTitle = getString(R.string.Podcast_1604924399_0acdfa29af_activity_title);
		String podcastTitle = ActivityUtils.getActivityTitle(this, podcastId);
		String pageName = "Podcast (" + podcastTitle + ")";
	}

	// Update the controls to match the state of the audio service
	private void syncWithService() {
		// This mirrors the STATE_CHANGED handling, but reads the state from the service instead of
		// from a broadcast.
		if (audioService == null) return;

		// Setup the play/pause buttons
		updatePlayPauseButtons(audioService.isPlaying());
		
		// Update the seekbar, currentTimeStatus, and summary status
		PlaybackState state = audioService.getState();
		if (state == PlaybackState.Playing) {
			setupSeekBar();
			startBlinking();
			CacheStatus status = resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING);
			updateStatusText(status);

		} else if (state == PlaybackState.Paused) {
			stopBlinking();
			CacheStatus status = CacheStatus.PAUSED;
			updateStatusText(status);

		} else if (state == PlaybackState.Stopped) {
			resetSeekBar();
			startBlinking();
			CacheStatus status = resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED);
			updateStatusText(status);

		} else if (state == PlaybackState.Preparing) {
			startBlinking();
			// Indicate if the track isn't cached
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isDownloadable()) {
					if (cacheService == null || !cacheService.isCached(item.uri)) {
						String buffering = getString(R.string.buffering); 
						showStatusMessage(buffering);
					}
				}
			}
		}
	}

	// Set the status text
	private void showStatusMessage(String text) {
		if (statusText == null) statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setText(text);
		}
	}
	
	// Reset the SeekBar when we detect the audio service has stopped playing
	private void resetSeekBar() {
		if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) seekBar.setProgress(0);
		String time = "0:00";
		setCurrentTimeText(time);
	}

	// Get the cache status of the current audio cache service and the specified uri
	private CacheStatus getCacheStatus(String uri) {
		if (cacheService != null) {
			return cacheService.getStatus(uri);
		}
		return CacheStatus.NONE;
	}
	
	// Get the URI of the currently displayed track
	private String getCurrentUri() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		// An empty string is the "no track" value, and every URI comparison in this class rejects
		// it.
		return "";
	}
}
