/*
 * Shows one episode of a podcast playlist in an Android activity and controls its playback and its
 * download. onStart loads the playlist, shows the selected episode and binds AudioService for
 * playback and AudioCacheService for the download cache. It also registers three local broadcast
 * receivers, and onStop releases all of these again. The receivers, the menu handlers and the
 * service connection callbacks all work on the episode given by playlist plus trackIndex, resolved
 * through getCurrentUri(). Each of them updates the status text, the seek bar, the download
 * progress bar and the menu items. Seek positions are kept in milliseconds and are also written to
 * the cache, so a later visit can restore them.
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
 * The displayed episode is identified only by the pair playlist and trackIndex. Receivers, menus
 * and service callbacks all resolve the current URI from that pair, so both must be set before
 * those callbacks can act on the episode.
 */
public class Podcast_1604905947_73bcd2c16a_Episode extends MivorioActivity {

	/**
	 * When false, onPrepareOptionsMenu hides the download, cancel and delete items, and the
	 * context menu offers no download entries. It is only assigned here.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * When true, the share item is always shown as an action with a share icon. When false, the
	 * item is removed from the options menu.
	 */
	private boolean shareEnabled = true;
	
	/**
	 * -1 means the theme index has not been looked up yet. onCreate fills it from
	 * ActivityUtils.indexOfActivityClass. applyTint declares its own local themeId, which hides
	 * this field.
	 */
	int themeId = -1;

	/**
	 * Handles broadcasts from the cache service. LOADED is checked against cache file names and
	 * STATUS_CHANGE against the FILE extra. Every other branch compares the FROM_URI extra with
	 * getCurrentUri(), so events for other episodes are dropped.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the two cache files this activity uses cause a menu refresh, because download
			// and delete visibility depend on what the cache holds. The two files are the shared
			// audio_cache.dat, which is merged in, and this podcast's own file, which is made
			// current.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				final String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (fileName != null
						&& (fileName.equals("audio_cache.dat")
						|| (fileName.equals("Podcast_1604905947_73bcd2c16a_cache.dat")))) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				// A download starting only changes which menu items apply (Download hides, Cancel
				// may show), so only the menu is refreshed.
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(getCurrentUri())) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(getCurrentUri())) {
					hideDownloadProgress();
					updateMenuItems();
					updateStatusText(CacheStatus.DOWNLOADED);
					// The downloaded status is also written to the cache, with the playback
					// position when the service is on this track.
					updateCacheStatusSafe(uri, CacheStatus.DOWNLOADED);
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				// The deleted message is shown at once. The delayed task below later replaces it
				// with the episode's regular status.
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(getCurrentUri())) {
					setStatusMessage(context.getString(R.string.status_deleted));
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Priority for the restored status: a playing service gives
								// PLAYING, a paused one gives PAUSED, and otherwise the cache's
								// status is used. If neither service is bound, only the menu is
								// refreshed.
								if (audioService != null) {
									if (audioService.isPlaying()) {
										updateStatusText(CacheStatus.PLAYING);
									} else if (audioService.isPaused()) {
										updateStatusText(CacheStatus.PAUSED);
									} else {
										if (audioCacheService != null) {
											updateStatusText(audioCacheService.getStatus(getCurrentUri()));
										}
									}
								} else if (audioCacheService != null) {
									updateStatusText(audioCacheService.getStatus(getCurrentUri()));
								}
								updateMenuItems();
							}
						}, 4500);
					}
					// Runs right away, while the delayed restore waits 4500 ms, so the status line
					// keeps the deleted message for about 4.5 seconds.
					Toast.makeText(Podcast_1604905947_73bcd2c16a_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				// A cancelled cache download shows the CANCELLED label and refreshes the menu so
				// Download can reappear.
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(getCurrentUri())) {
					updateStatusText(CacheStatus.CANCELLED);
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(getCurrentUri())) {
					// A non-empty ERROR_MESSAGE extra is shown through the error_message format.
					// Otherwise the generic ERROR label is used.
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					} else {
						updateStatusText(CacheStatus.ERROR);
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// This broadcast names the episode in the FILE extra rather than FROM_URI. The
				// STATUS extra must spell a CacheStatus constant exactly, because it goes through
				// valueOf.
				final String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (file != null && file.length() > 0
						&& file.equals(getCurrentUri())) {
					String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (status != null) {
						CacheStatus cs = CacheStatus.valueOf(status);
						updateStatusText(cs);
						updateMenuItems();
					}
				}
			}
		}
	}
	
	/**
	 * Returns the cache's status for resource. It falls back to defaultStatus when the cache
	 * service is not bound or reports NONE. For example, a Playing state with no cache entry
	 * yields the PLAYING default.
	 */
	private CacheStatus getCacheStatus(String resource, CacheStatus defaultStatus) {
		CacheStatus result = CacheStatus.NONE;
		if (audioCacheService != null) {
			result = audioCacheService.getStatus(resource);
		}
		
		if (result == CacheStatus.NONE) {
			result = defaultStatus;
		}
		
		return result;
	}
	
	/**
	 * Starting the service as well as binding it keeps playback going after this activity unbinds.
	 * serviceBindRequested is set before bindService, so onStop unbinds even if the connection has
	 * not arrived yet. When the service is already bound, no new connection callback will come, so
	 * the seek bar is synced here instead.
	 */
	private void startAndBindService(Intent serviceIntent) {
		startService(serviceIntent);
		if (!serviceBound) {
			serviceBindRequested = true;
			bindService(serviceIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			syncSeekBarWithService();
		}
	}

	/**
	 * Plays the displayed episode with the player type read from preferences in onStart. It is set
	 * on the play button, and on the buttons container while nothing is playing.
	 */
	final class PlayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			playTrack(playerType);
			getString(R.string.Podcast_1604905947_73bcd2c16a_activity_title);
		}

	}

	/**
	 * Set on the pause button, and on the buttons container while the displayed episode is
	 * playing. pausePlayback ignores the tap unless the service is on this episode.
	 */
	final class PauseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			pausePlayback();
		}

	}

	/**
	 * Handles broadcasts from the audio service: state changes, position ticks, track changes and
	 * errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				// A state change is applied only when it comes from player type 2 and the
				// playlist's current item is the displayed episode. In every other case the
				// controls fall back to the not-playing look. For example, with trackIndex 3 and a
				// current index of 5, the seek bar is reset and the play button is shown.
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// playlist may be the service's own object (onServiceConnected adopts it when the
				// playlists match), in which case getCurrentIndex follows the service.
				if (playerType == 2
						&& playlist != null
						&& currentItem != null
						&& playlist.getCurrentIndex() == trackIndex
						&& currentItem.isSameAs(playlist.getCurrentItem())) {
					// The STATE extra must spell a PlaybackState constant exactly for valueOf.
					onPlaybackStateChanged(PlaybackState.valueOf(state));
					if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
						updateGoToTrackItem();
					}
				} else {
					resetSeekBar();
					updatePlaybackControls(false);
					stopBlinking();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Position ticks for the displayed episode move the seek bar and the time text.
				// They are also saved in the cache so restoreCacheProgress can resume from there
				// later.
				final String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (isCurrentTrack(file)) {
					int position =
							intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					// getSeekBar looks the view up if needed, so the seekBar field is non-null
					// inside this block.
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}
					if (audioCacheService != null) {
						audioCacheService.setPosition(file, position);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update for this broadcast
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// The local trackIndex hides the field, which is why the field is named through
				// the outer instance. The page follows the player to a new episode only when the
				// service holds this activity's playlist.
				final int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				if (trackIndex != Podcast_1604905947_73bcd2c16a_Episode.this.trackIndex
						&& isServicePlayingTrack()) {
					showTrack(trackIndex);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// The error label is shown only while the audio service is bound.
				if (audioService != null) {
					updateStatusText(CacheStatus.ERROR);
				}
			}
		}

	}
	
	/**
	 * Shows progress, cancellation and errors from the file downloader for the displayed episode.
	 * Every branch compares FROM_URI with getCurrentUri().
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(getCurrentUri())) {
					// Byte counts come from the broadcast. A total of 0 or less means the size is
					// unknown, so only the downloaded amount is shown and the progress bar is left
					// as it is.
					long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					if (total > 0) {
						setStatusMessage(FormatUtils.formatByteRange(context, 
								progress, total,
								context.getString(R.string.downloading_x_of_y_bytesize)));
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							// The bar hides once progress reaches the total. For example,
							// 5,000,000 of 20,000,000 bytes shows the bar at a quarter, and
							// 20,000,000 of 20,000,000 hides it.
							downloadProgress.setMax(FormatUtils.toIntExact(total));
							downloadProgress.setProgress(FormatUtils.toIntExact(progress));
							downloadProgress.setVisibility(FormatUtils.toIntExact(progress) < FormatUtils.toIntExact(total) ? View.VISIBLE : View.GONE);
						}
					} else {
						setStatusMessage(FormatUtils.formatByteSize(context, 
								progress, 
								context.getString(R.string.downloading_x_bytesize)));
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(getCurrentUri())) {
					updateStatusText(CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(getCurrentUri())) {
					// Same error handling as the cache receiver. In addition, the progress bar is
					// hidden, because the transfer is over.
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message,
										errorMessage));
					} else {
						updateStatusText(CacheStatus.ERROR);
					}
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/**
	 * Shared by all instances. isAdEnabled asks it with the key "none".
	 */
	private static AdHelper adsHelper = new AdHelper();
	
	/**
	 * Set from audioServiceConnection and null whenever the service is not bound. Most methods
	 * check it before use.
	 */
	private AudioService audioService;
	/**
	 * Set from cacheServiceConnection and cleared in onStop. Most cache-related UI becomes a no-op
	 * while it is null.
	 */
	private AudioCacheService audioCacheService;
	/**
	 * serviceBound is true only after the connection callback got a live service.
	 * serviceBindRequested is true from the moment bindService is called. onStop clears both, and
	 * onStart binds only when both are false.
	 */
	private boolean serviceBound;
    /**
     * Same bound/requested pair for the cache service. onStop unbinds the cache only when
     * cacheBound is true.
     */
    private boolean cacheBound;
    private boolean serviceBindRequested;
    private boolean cacheBindRequested;
    /**
     * Each receiver is non-null exactly while it is registered. onStart creates and registers it
     * only when it is null, and onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Flipped by the blinker task on each tick to alternate the current time text between visible
     * and invisible.
     */
    private boolean blinkVisible;
    private int backgroundColor;
    
    private LocalBroadcastManager broadcastManager;
    
    /**
     * Taken from Podcast_1604905947_73bcd2c16a_PlaylistManager, or replaced by the service's own
     * playlist in onServiceConnected when they match.
     */
    private Playlist playlist;
    /**
     * Index of the displayed episode in playlist. -1 means none is shown yet. It is saved under
     * "Track" in the instance state.
     */
    private int trackIndex = -1;
    
    /**
     * The menu item fields stay null until onCreateOptionsMenu runs. Every update method checks
     * them first.
     */
    private MenuItem goToTrackItem;
    
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private ProgressBar downloadProgress;
    
    /**
     * The view fields are looked up lazily. onStop clears statusText and seekBar so they are found
     * again after the next start.
     */
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    
    /**
     * Starts as STREAM and is replaced in onStart by PodcastPreferences.getPlayerType. playTrack
     * downloads before playing only when this is not STREAM.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    /**
     * Used to post the delayed status restore after a delete.
     */
    private final Handler handler = new Handler();
	
	/**
	 * Used until applyTint sets a tint from the theme or from applyColors.
	 */
	private int tintColor = 0xDFFFFFFF;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The order of steps: broadcast manager, title, controls inflation, button setup, theme
		// index, saved track, ad banner, volume stream, tint. Episode display and service binding
		// wait for onStart.
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager
				.getInstance(Podcast_1604905947_73bcd2c16a_Episode.this);
		
		setActivityTitle(R.string.Podcast_1604905947_73bcd2c16a_activity_title);
		
		// The stub is replaced by the episode_controls layout. Passing -1 (View.NO_ID) to
		// setInflatedId lets the inflated view keep its own id.
		final ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.episode_controls);
			controlsStub.setInflatedId(-1);
			View controls = controlsStub.inflate();
			if (controls == null) {
				controlsStub.setVisibility(View.GONE);
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		// Registering the play, pause and buttons views for context menus makes a long press open
		// the menu built in onCreateContextMenu.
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
		
	    if (themeId == -1) {
	    	themeId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604905947_73bcd2c16a");
	    }

	    if (savedInstanceState != null) {
	    	// The restored index stays in trackIndex. onStart shows it once the playlist has been
	    	// loaded.
	    	trackIndex = savedInstanceState.getInt("Track");
	        if (playlist != null && trackIndex != -1) {
	        	showTrack(trackIndex);
	        }
	    }
	    
	    if (playlist != null && trackIndex == -1) {
	    	Intent intent = getIntent();
		    if (intent != null) {
		    	int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
		    	playlist = Podcast_1604905947_73bcd2c16a_PlaylistManager.getCurrentPlaylist();
		        showTrack(trackIndex);
		    }
	    }
	    
	    AdLoader.loadBanner(this,
	    		(LinearLayout)findViewById(R.id.contentAdLayout));
	    
		// Makes the hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// -1 takes the tint from the toolbar theme's text color.
		applyTint(-1);
	}
    
    @Override
    protected final void applyColors(int newBackgroundColor, int newTintColor) {
    	if (newBackgroundColor != -1) {
	    	backgroundColor = newBackgroundColor;
			LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(backgroundColor);
			}
			
			LinearLayout podcastHeader = (LinearLayout)findViewById(R.id.episode_header);
	        if (podcastHeader != null) {
	        	podcastHeader.setBackgroundColor(backgroundColor);
	        }
    	}
		
		applyTint(newTintColor);
    }

	/**
	 * With -1, the tint is read from the text color of the toolbar_theme attribute. If that
	 * attribute resolves to 0, tintColor keeps its previous value. SRC_IN paints the play and
	 * pause icons in the tint while keeping their shape.
	 */
	private void applyTint(int newTintColor) {
		if (newTintColor == -1) {
			int themeId = ThemeUtils.getAttributeResourceId(this,
					R.attr.toolbar_theme);
			if (themeId != 0) {
				tintColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this,
						themeId));
			}
		} else {
			tintColor = newTintColor;
		}
		
		ImageView playButton = (ImageView)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButton = (ImageView)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		TextView timeText = (TextView)findViewById(R.id.time_current);
		if (timeText != null) {
			timeText.setTextColor(tintColor);
		}
		TextView statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setTextColor(tintColor);
		}
		TextView infoText = (TextView)findViewById(R.id.time_total);
		if (infoText != null) {
			infoText.setTextColor(tintColor);
		}
       	TextView trackText = (TextView)findViewById(R.id.track_text);
    	if (trackText != null) {
    		trackText.setTextColor(tintColor);
    	}
		TextView dateText = (TextView)findViewById(R.id.date_text);
		if (dateText != null) {
			dateText.setTextColor(tintColor);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	@Override
	public final String[] getActivityClasses() {
		// The class list comes from the activity_000_classes string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604905947_73bcd2c16a_activity_title);
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();

		AdLoader.loadBanner(this,
				(LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected final boolean isAdEnabled() {
		return adsHelper.isEnabled(this, "none");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
	    goToTrackItem = menu.findItem(R.id.goto_current_track);
	    downloadItem = menu.findItem(R.id.download);
	    cancelDownloadItem = menu.findItem(R.id.cancel_download);
	    deleteItem = menu.findItem(R.id.delete);
	    if (shareEnabled) {
		    MenuItem gift = menu.findItem(R.id.share);
		    if (gift != null) {
		    	gift.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			    if (gift != null) {
				    gift.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				    gift.setIcon(R.drawable.ic_share_black_24dp);
			    }
		    }
	    } else {
	    	menu.removeItem(R.id.share);
	    }
	    // Returns the result of the base class's createOptionsMenu, which gets the inflater and
	    // the filled menu.
	    return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Acts only when the service holds this playlist. It seeks the service to 0 and saves
		// position 0 for the playlist's current item. The seek bar is reset only when the service
		// is on the displayed episode.
		case R.id.rewind:
			if (isServicePlayingTrack()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.setPosition(currentItem.uri, 0);
					}
				}
		    	if (getSeekBar() != null
		    			&& isServiceOnTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
		    	}
			}
			return true;
		case R.id.stop:
			// Stop goes to the service as a STOP intent rather than as a direct call.
			if (isServicePlayingTrack()) {
				Intent serviceIntent =
						new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
								getApplicationContext(), AudioService.class);
				startService(serviceIntent);
			}
			return true;
		case R.id.goto_current_track:
			// Jumps to the playlist's current index, which is the service's episode when the
			// playlist object is shared. A toast reports when there is no current track or no
			// playlist.
			if (playlist != null) {
				int currentTrackIndex = playlist.getCurrentIndex();
				if (currentTrackIndex != -1) {
					showTrack(currentTrackIndex);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			return true;
		case R.id.preferences:
	        Intent intent = new Intent(this, PodcastPreferences.class);
	        startActivity(intent);
			return true;
		case R.id.download:
			// Calls the bound cache directly when it can. Otherwise it sends a DOWNLOAD intent
			// with AUTOPLAY false, which starts the cache service to do the download.
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false);
			} else {
				Intent downloadIntent =
						new Intent(
								"com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
						getCurrentUri());
				downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			return true;
		case R.id.cancel_download:
			// Cancelling works only through a bound cache. Without one, the item is consumed and
			// nothing happens.
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUri());
			}
			return true;
		case R.id.delete:
			// Like download, this falls back to a DELETE intent when the cache is not bound.
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentUri());
			} else {
				Intent deleteIntent =
						new Intent(
								"com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
								null,
								getApplicationContext(),
								AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
						getCurrentUri());
				startService(deleteIntent);
			}
			return true;
		case R.id.share:
			// Builds text as "title (author, album, date) uri", leaving out empty parts. Without
			// a playlist, the activity title is shared.
			String shareTitle = "";
			// With a playlist but no item at trackIndex, shareTitle stays empty and that empty
			// string replaces the activity title.
			String activityTitle = getTitle().toString();
			if (playlist != null) {
				AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem != null) {
					shareTitle = currentItem.title;
					String shareAuthor = currentItem.artist;
					String shareDescription = currentItem.album;
					String sharePubDate = currentItem.date;
					// Empty or null author, album and date are skipped. For example, title "Ep 5"
					// with artist "Host" and album "Show" gives "Ep 5 (Host, Show) " followed by
					// the item URI.
					boolean authorExists = (shareAuthor != null && shareAuthor.length() > 0);
					boolean descriptionExists = (shareDescription != null && shareDescription.length() > 0);
					boolean pubDateExists = (sharePubDate != null && sharePubDate.length() > 0);
					if (authorExists || descriptionExists || pubDateExists) {
						shareTitle += " (";
						if (authorExists) {
							shareTitle += shareAuthor;
							if (descriptionExists) {
								shareTitle += ", " + shareDescription;
							}
							if (pubDateExists) {
								// The date part is added only when DateParser.parse succeeds. It
								// is formatted as an abbreviated date without a time.
								Date parsedDate = DateParser.parse(sharePubDate);
								if (parsedDate != null) {
						    		shareTitle += ", " +
						    			DateUtils.formatDateTime(this,
						    				parsedDate.getTime(),
				    						DateUtils.FORMAT_ABBREV_ALL
				    						| DateUtils.FORMAT_SHOW_DATE);
								}
							}
						} else if (descriptionExists) {
							shareTitle += shareDescription;
							if (pubDateExists) {
								Date parsedDate = DateParser.parse(sharePubDate);
								if (parsedDate != null) {
						    		shareTitle += ", " +
						    			DateUtils.formatDateTime(this,
						    				parsedDate.getTime(),
						    				DateUtils.FORMAT_ABBREV_ALL
						    				| DateUtils.FORMAT_SHOW_DATE);
								}
							}
						} else if (pubDateExists) {
							Date parsedDate = DateParser.parse(sharePubDate);
							if (parsedDate != null) {
					    		shareTitle +=
					    			DateUtils.formatDateTime(this,
					    				parsedDate.getTime(),
			    						DateUtils.FORMAT_ABBREV_ALL
			    						| DateUtils.FORMAT_SHOW_DATE);
							}
						}
						shareTitle += ")";
					}
					shareTitle += " ";
					shareTitle += currentItem.uri;
				}
				activityTitle = shareTitle;
			}
			// Plain text sent through ACTION_SEND lets the user choose the target app. The text is
			// wrapped in the listening_to string.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.listening_to,
							activityTitle));
			startActivity(sendIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The goto item shows when the service holds this playlist and its current index is set
		// and differs from the displayed one. For example, showing index 2 while index 4 plays
		// makes it visible.
		if (goToTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean servicePlayingTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				int serviceTrackIndex = playlist.getCurrentIndex();
				boolean shouldBeVisible =
						servicePlayingTrack
						&& serviceTrackIndex != -1
						&& serviceTrackIndex != trackIndex;
				goToTrackItem.setVisible(shouldBeVisible);
			} else {
				goToTrackItem.setVisible(false);
			}
		}

		// Download shows for a remote, uncached episode whose status allows a new download. Cancel
		// shows when the episode is QUEUED or DOWNLOADING. Delete shows for a remote episode that
		// is cached.
		if (downloadEnabled
				&& audioCacheService != null
				&& playlist != null) {
			String currentUri = getCurrentUri();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean isStream = (currentItem != null
					&& currentItem.isRemote()
					&& !audioCacheService.isCached(currentUri));
			if (downloadItem != null) {
				downloadItem.setVisible(isStream && canDownload(currentUri));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isStream && isQueued(currentUri));
			}

			if (deleteItem != null) {
				deleteItem.setVisible(currentItem != null && currentItem.isRemote()
						&& audioCacheService.isCached(getCurrentUri()));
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
		
		// Returns the base class's result after visibility has been set.
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Rebuilt on every long press of the play, pause or buttons views. Only the header is
		// added unless both the cache service is bound and a playlist is present.
		super.onCreateContextMenu(contextMenu, view, menuInfo);

		if (contextMenu == null) {
			return;
		}
		
		contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if (audioCacheService != null && playlist != null) {
			AudioItem currentItem = playlist.getItem(trackIndex);
			// This branch is for a remote episode not yet in the cache, which can only be streamed
			// or downloaded.
			if (currentItem != null
					&& currentItem.isRemote()
					&& !audioCacheService.isCached(
							getCurrentUri())) {
				// Stream
				if (downloadEnabled
						&& canDownload(getCurrentUri())) {
					// Download and Play
					addMenuItem(
							contextMenu,
							CM_ITEM_DOWNLOAD_AND_PLAY,
							R.string.audio_context_menu_download_and_play);
					// Download
					addMenuItem(contextMenu, CM_ITEM_DOWNLOAD,
							R.string.audio_context_menu_download);
				}

				// Cancel Download
				if (isQueued(getCurrentUri())) {
					addMenuItem(contextMenu, CM_ITEM_CANCEL_DOWNLOAD,
							R.string.audio_context_menu_cancel_download);
				}
				
				// Stream is offered only when the episode is not already streaming, downloading,
				// downloaded, playing or paused. For example, QUEUED, CANCELLED or ERROR still
				// offer it.
				String currentUri = getCurrentUri();
				CacheStatus status;
				if (audioCacheService != null
						&& (status = audioCacheService.getStatus(currentUri)) != CacheStatus.STREAMING
						&& status != CacheStatus.DOWNLOADING
						&& status != CacheStatus.DOWNLOADED
						&& status != CacheStatus.PLAYING
						&& status != CacheStatus.PAUSED) {
					// Stream
					addMenuItem(contextMenu, CM_ITEM_STREAM,
							R.string.audio_context_menu_stream);
				}

				// Pause and Stop are added only when the service is on the displayed episode.
				if (isServiceOnTrack() && audioService.isPlaying()) {
					// Pause
					addMenuItem(contextMenu, CM_ITEM_PAUSE,
							R.string.audio_context_menu_pause);
				}

				if (isServiceOnTrack()
						&& (audioService.isPlaying() || audioService
								.isPaused())) {
					// Stop
					addMenuItem(contextMenu, CM_ITEM_STOP,
							R.string.audio_context_menu_stop);
				}
			} else {
				// Reached for local or cached episodes. Without a bound service,
				// isServiceOnTrack() is false, so Play is added.
				if (audioService == null) {
					if (!isServiceOnTrack() || !audioService.isPlaying()) {
						// Play
						addMenuItem(contextMenu, CM_ITEM_PLAY,
								R.string.audio_context_menu_play);
					}
				} else {
					if (!isServiceOnTrack() || !audioService.isPlaying()) {
						// Play
						addMenuItem(contextMenu, CM_ITEM_PLAY,
								R.string.audio_context_menu_play);
					}
	
					if (isServiceOnTrack() && audioService.isPlaying()) {
						// Pause
						addMenuItem(contextMenu, CM_ITEM_PAUSE,
								R.string.audio_context_menu_pause);
					}
	
					if (isServiceOnTrack()
							&& (audioService.isPlaying() || audioService
									.isPaused())) {
						// Stop
						addMenuItem(contextMenu, CM_ITEM_STOP,
								R.string.audio_context_menu_stop);
					}
				}
			}
			
			// Rewind is offered once the seek bar has moved past 0.
			if (seekBar != null && seekBar.getProgress() > 0) {
				// Rewind
				addMenuItem(contextMenu, CM_ITEM_REWIND,
						R.string.audio_context_menu_rewind);
			}
			// Delete
			if (audioCacheService.isCached(
					getCurrentUri())) {
				addMenuItem(contextMenu, CM_ITEM_DELETE,
						R.string.audio_context_menu_delete);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// PLAY uses the preferred player type. STREAM forces streaming even when the preference
		// says download first.
		case CM_ITEM_PLAY:
			playTrack(playerType);
			getString(R.string.Podcast_1604905947_73bcd2c16a_activity_title);
			return true;
		case CM_ITEM_STREAM:
			playTrack(PlayerType.STREAM);
			getString(R.string.Podcast_1604905947_73bcd2c16a_activity_title);
			return true;
		case CM_ITEM_PAUSE:
			// Pause applies only when the service is on the displayed episode. pausePlayback
			// checks this again.
			if (isServiceOnTrack()) {
				pausePlayback();
			}
			return true;
		case CM_ITEM_STOP:
			if (isServicePlayingTrack()) {
				Intent serviceIntent =
						new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
								getApplicationContext(), AudioService.class);
				startService(serviceIntent);
			}
			return true;
		case CM_ITEM_REWIND:
			// Same rewind steps as the options menu.
			if (isServicePlayingTrack()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.setPosition(currentItem.uri, 0);
					}
				}
		    	if (getSeekBar() != null
		    			&& isServiceOnTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
		    	}
			}
			return true;
		case CM_ITEM_DOWNLOAD:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false);
			} else {
				Intent downloadIntent =
						new Intent(
								"com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
						getCurrentUri());
				downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			return true;
		// Download-and-play needs the episode at trackIndex. The item is consumed whether or not
		// anything was started.
		case CM_ITEM_DOWNLOAD_AND_PLAY:
			if (playlist != null) {
				AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem != null) {
					// A new request code from RequestCodes.next() keeps this PendingIntent from
					// matching an earlier one with the same request code, which Android would
					// reuse.
					int requestCode = RequestCodes.next();
					PendingIntent playIntent =
							Podcast_1604905947_73bcd2c16a.buildPlayPendingIntent(
									this,
									playlist,
									trackIndex,
									currentItem.title,
									requestCode);
					// The cache service is given the play intent to send once the download
					// finishes. When unbound, it travels as the AUTOPLAY_INTENT extra with
					// AUTOPLAY set to true.
					if (audioCacheService != null) {
						// Download and play when done
						audioCacheService.download(getCurrentUri(), false, true, 
								playIntent);
					} else {
						Intent downloadIntent =
								new Intent(
										"com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
								getCurrentUri());
						downloadIntent.putExtra(
								"com.mivorio.dev468896.app500418.extra.AUTOPLAY",
								true);
						downloadIntent.putExtra(
								"com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
								playIntent);
						startService(downloadIntent);
					}
					getString(R.string.Podcast_1604905947_73bcd2c16a_activity_title);
				}
				return true;
			} else {
				return true;
			}
		case CM_ITEM_CANCEL_DOWNLOAD:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUri());
			}
			return true;
		case CM_ITEM_DELETE:
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentUri());
			} else {
				Intent deleteIntent =
						new Intent(
								"com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
								null,
								getApplicationContext(),
								AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
						getCurrentUri());
				startService(deleteIntent);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Adds an item with the given id in group 0, order 0. It skips ids already present, so a
	 * second call never produces a duplicate entry.
	 */
	private static void addMenuItem(ContextMenu menu, int index, int stringId) {
		if (menu.findItem(index) == null) {
			menu.add(0, index, 0, stringId);
		}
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // Saved under "Track" and read back in onCreate. The value is -1 when no episode has been
	    // shown.
	    savedInstanceState.putInt("Track", trackIndex);
	}
	
	@Override
	public void onStart() {
		// The playlist and episode are set up before binding, so the connection callbacks find
		// them in place. The receivers are registered last, followed by a seek bar sync.
		super.onStart();
        
		if (playlist == null) {
			// Taken from the playlist manager only if none is held yet. onServiceConnected may
			// still swap in the service's playlist.
			playlist = Podcast_1604905947_73bcd2c16a_PlaylistManager.getCurrentPlaylist();
		}
		
		if (playlist != null) {
			// A saved or previous index wins. Otherwise the TRACK_INDEX extra of the launching
			// intent is used, and -1 shows nothing.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
			    if (intent != null) {
			    	int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			    	if (trackIndex != -1) {
			    		showTrack(trackIndex);
			    	}
			    }
			}
		}
		
		// Re-read on every start, so a change made in PodcastPreferences applies when the user
		// returns.
		playerType = PodcastPreferences.getPlayerType(this);
        
        if (!serviceBound && !serviceBindRequested) {
        	// The audio service is only bound here (BIND_AUTO_CREATE), not started. playTrack
        	// starts it when playback begins. PLAYER_TYPE 2 is the type this file checks in
        	// broadcasts and on reconnect.
        	serviceBindRequested = true;
	        Intent serviceIntent =
	        		new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
	        				getApplicationContext(),
	        				AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
	        bindService(serviceIntent, audioServiceConnection, 
	        		Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindRequested) {
        	cacheBindRequested = true;
	        Intent serviceIntent =
	        		new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
	        				getApplicationContext(),
	        				AudioCacheService.class);
			// Starting the cache service as well as binding it lets it go on with downloads after
			// this activity unbinds in onStop.
			startService(serviceIntent);
	        bindService(serviceIntent, cacheServiceConnection, 
	        		Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
        	// The connection callback does not fire again while the service is already bound, so
        	// the merge and file switch from onServiceConnected are repeated here.
        	audioCacheService.mergeAndDelete("audio_cache.dat");
        	audioCacheService.setCurrentFile("Podcast_1604905947_73bcd2c16a_cache.dat");
        }
        
        if (audioReceiver == null) {
	        // Each filter lists the actions its receiver tests for, plus the default category.
	        // LocalBroadcastManager delivers only broadcasts sent inside this app.
	        IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
	        audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
	        audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
	        audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
	        audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioReceiver = new AudioServiceReceiver();
	    	if (audioReceiver != null) {
    	        broadcastManager.registerReceiver(audioReceiver, audioFilter);
	    	}
        }
        
        if (fileDownloaderReceiver == null) {
	        IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
	        audioFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
	        audioFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
	        audioFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
	        audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        fileDownloaderReceiver = new FileDownloaderReceiver();
	    	if (fileDownloaderReceiver != null) {
    	        broadcastManager.registerReceiver(fileDownloaderReceiver, audioFilter);
	    	}
        }
        
        if (cacheReceiver == null) {
	        IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
	        audioFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
	        audioFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
	        audioFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
	        audioFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
	        audioFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
	        audioFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
	        audioFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
	        audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	cacheReceiver = new AudioCacheServiceReceiver();
	    	if (cacheReceiver != null) {
    	        broadcastManager.registerReceiver(cacheReceiver, audioFilter);
	    	}
        }

		// Brings the seek bar, time texts and play/pause buttons up to date with whatever the
		// service is doing now.
		syncSeekBarWithService();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// The cache is released before it is unbound, while audioCacheService still refers to it.
		AudioCacheService.release(this, audioCacheService);
    	
    	if (serviceBound || serviceBindRequested) {
			// Unbinding on a pending request as well as a completed bind matches
			// startAndBindService and onStart, which set serviceBindRequested before bindService.
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
    	}
    	
    	if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
    	}
		
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			broadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Clearing these view fields stops the progress updater, which returns when seekBar is
		// null. They are looked up again on the next use.
		statusText = null;
		seekBar = null;
	}
	
	@Override
	public void onDestroy() {
		// Stops the blink timer so its task no longer runs against this activity after
		// destruction.
		if (blinker != null) {
			blinker.stop();
		}
		super.onDestroy();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// setIntent makes later getIntent calls, such as the one in onStart, see the new
			// extras. The playlist is replaced only when the manager has one, and an index of -1
			// keeps the current episode.
			setIntent(intent);
			Playlist newPlaylist = Podcast_1604905947_73bcd2c16a_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
	    	int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	    	if (trackIndex != -1) {
	    		showTrack(trackIndex);
	    	}
		}
	}
	
	private boolean isTrackSelected() {
		// True when the playlist's current index is the displayed episode.
		return playlist != null
				&& playlist.getCurrentIndex() == trackIndex;
	}
	
	private boolean isServiceOnTrack() {
		// Requires the same playlist on the service and the service's currentIndex equal to
		// trackIndex.
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == trackIndex;
	}
	
	private boolean isServicePlayingTrack() {
		// True when the service holds the same playlist. Neither the index nor the playback state
		// is checked.
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean canDownload(String resource) {
		// Returns false when the cache is not bound. Statuses such as NONE, CANCELLED or ERROR
		// allow a new download, while QUEUED, DOWNLOADING, DOWNLOADED and PLAYING do not.
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(resource);
			return status != CacheStatus.QUEUED
					&& status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED
					&& status != CacheStatus.PLAYING;
		} else {
			return false;
		}
	}
	
	private boolean isDownloading(String resource) {
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(resource);
			return status == CacheStatus.DOWNLOADING;
		} else {
			return false;
		}
	}
	
	private boolean isQueued(String resource) {
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(resource);
			// Counts an active download as queued too, which is the test the cancel items use.
			return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
		} else {
			return false;
		}
	}
	
	private void showTrack(int newTrackIndex) {
		// A missing playlist or an index with no item leaves everything unchanged, trackIndex
		// included. Otherwise the episode's views, status, seek bar and menus are all refreshed.
		if (playlist == null) {
			return;
		}
		
		AudioItem audioItem = playlist.getItem(newTrackIndex);
		if (audioItem == null) {
			return;
		}
		
		trackIndex = newTrackIndex;
		
		String title = audioItem.title;
		String description = audioItem.description;
		String contributor = "";
		
		String releaseDate = "";
		if (audioItem.date != null
				&& audioItem.date.length() > 0) {
			// A parseable date is shown relative to now with abbreviated units and month names. An
			// unparseable one is shown as stored.
			Date parsed = DateParser.parse(audioItem.date);
			Date now = new Date();
			if (parsed != null) {
	    		releaseDate = DateUtils.getRelativeTimeSpanString(parsed.getTime(), 
						now.getTime(), DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				releaseDate = audioItem.date;
			}
		}
		
		TextView titleText = (TextView)findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
		}
		
       	TextView trackText = (TextView)findViewById(R.id.track_text);
    	if (trackIndex != -1 && playlist != null) {
    		// trackIndex is 0-based, so index 2 in a playlist of 10 fills x_of_y with 3 and 10.
    		String trackDisplay = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
    		if (trackText != null) {
        		trackText.setText(trackDisplay);
        		trackText.setVisibility(View.VISIBLE);
    		}
    	} else {
    		if (trackText != null) {
    			trackText.setVisibility(View.GONE);
    		}
    	}

		TextView dateText = (TextView)findViewById(R.id.date_text);
		if (releaseDate != null && releaseDate.length() > 0) {
			if (dateText != null) {
				dateText.setText(releaseDate);
				dateText.setVisibility(View.VISIBLE);
			}
		} else {
			if (dateText != null) {
				dateText.setVisibility(View.GONE);
			}
		}
		
		TextView descriptionText =
				(TextView)findViewById(R.id.description_text);
		if (descriptionText != null) {
			// A null description is replaced by the no_description string. An empty one is shown
			// as it is.
			if (description == null) {
				description = getString(R.string.no_description);
			}
			descriptionText.setText(description);
		}
		
		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView)findViewById(R.id.artist_text);
		// contributor is empty in this method, so the artist heading, line and text are hidden.
		if (contributor != null && contributor.length() > 0) {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.VISIBLE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}
			if (artistText != null) {
				artistText.setText(contributor);
				artistText.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.GONE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.GONE);
			}
			if (artistText != null) {
				artistText.setVisibility(View.GONE);
			}
		}
		
		updateCacheStatus(audioItem.uri);
		// The progress bar is kept only while the episode is DOWNLOADING, so the next progress
		// broadcast can update it.
		if (getCacheStatusOf(audioItem.uri)
				!= CacheStatus.DOWNLOADING) {
			hideDownloadProgress();
		}
		
		if (audioItem.duration > 0) {
			setTotalTime(FormatUtils.formatDuration(audioItem.duration));
			if (getSeekBar() != null) {
				// The duration is in seconds and seek positions are in milliseconds, so 1800 s
				// gives a max of 1,800,000. A duration of 0 or less keeps the previous total and
				// max.
				seekBar.setMax(audioItem.duration * 1000);
			}
		}
		restoreCacheProgress(audioItem.uri);
		
		updateGoToTrackItem();
		updateMenuItems();
		updatePlaybackStatus();
		
		getString(R.string.Podcast_1604905947_73bcd2c16a_activity_title);
		String shareTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, themeId) + ")";
	}
	
	private boolean isCurrentTrack(String resource) {
		// An empty resource never matches, because getCurrentUri() returns "" when no episode is
		// resolved.
		return resource != null && resource.length() > 0 && resource.equals(getCurrentUri());
	}
	
	private CacheStatus getCacheStatusOf(String resource) {
		// Returns NONE when the cache is not bound, so showTrack then hides the progress bar.
		if (audioCacheService != null) {
			return audioCacheService.getStatus(resource);
		} else {
			return CacheStatus.NONE;
		}
	}
	
	private void setStatusMessage(String message) {
		// Shows free text in the same view that updateStatusText uses. The next status update
		// overwrites it.
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}
	
	private void updateCacheStatus(String resource) {
		// Does nothing while the cache service is not bound. cacheServiceConnection calls it again
		// once the cache connects.
		if (audioCacheService != null) {
			updateStatusText(audioCacheService.getStatus(resource));
		}
	}
	
	/**
	 * Only a position above 0 is applied. Otherwise the seek bar goes back to 0.
	 */
	private void restoreCacheProgress(String resource) {
		// With the cache not bound, the seek bar and time are left as they are.
		if (audioCacheService != null) {
			int progress = audioCacheService.getPosition(resource);
			if (progress > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					setCurrentTime(FormatUtils.formatMilliseconds(progress));
				}
			} else {
				resetSeekBar();
			}
		}
	}
	
	private void setTotalTime(String timeString) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(timeString);
		}
	}
	
	private void setCurrentTime(String timeString) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(timeString);
		}
	}
	
	private SeekBar getSeekBar() {
		// Looks the view up only once per seekBar lifetime. After a non-null return, callers use
		// the seekBar field directly.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	private String getCurrentUri() {
		// Returns "" rather than null when there is no playlist or no item at trackIndex. The
		// receivers rely on this when they call equals.
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}
	
	private int getSeekProgress() {
		// Returns 0 when there is no seek bar. playTrack sends this value as SEEK_TO, so playback
		// starts where the bar stands.
		int progress = 0;
		if (getSeekBar() != null) {
			progress = seekBar.getProgress();
		}
		return progress;
	}

	// Stores the downloaded status, together with the playback position when one is known
	private void updateCacheStatusSafe(String uri, CacheStatus status) {
		// Nothing is stored while the cache is not bound or no playlist is loaded.
		if (uri != null && audioCacheService != null && playlist != null) {
			int position;
			if (isServiceOnTrack()) {
				position = audioService.getPosition();
			} else {
				position = -1;
			}
			// -1 means no audio service is on this track. Only the status is stored then, and any
			// saved position is left unchanged.
			if (position != -1) {
				audioCacheService.setPositionAndStatus(uri, position, status);
			} else {
				audioCacheService.setStatus(uri, status);
			}
		}
	}
	
	/**
	 * Re-posts itself on the seek bar every 1000 ms while the service plays. It stops on pause
	 * (after one last update), when seekBar is cleared in onStop, or when the service is unbound.
	 */
	private final Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			if (seekBar == null) {
				return;
			}
        	if (audioService == null) {
        		return;
        	}

        	if (audioService.isPlaying()
        			|| audioService.isPaused()) {
	        	boolean trackPlaying = (playlist != null
	        			&& playlist.isSamePlaylist(audioService.getPlaylist())
	    				&& audioService.currentIndex == trackIndex);
	        	
				if (trackPlaying) {
		        	int currentPosition = audioService.getPosition();
		        	// A position of 0 or less shows 0:00 and moves the bar to the start.
		        	if (currentPosition > 0) {
		    			seekBar.setProgress(currentPosition);
		    			setCurrentTime(FormatUtils.formatMilliseconds(currentPosition));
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
	
	private ServiceConnection audioServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder holds the service through a weak reference. If the reference has already
			// been cleared, the method returns without marking the service bound.
			audioService = (AudioService)((WeakBinder)service).reference.get();
			if (audioService == null) {
				return;
			}
			serviceBound = true;

			syncSeekBarWithService();
			
			// A matching playlist is replaced by the service's object, so indexes change together.
			// A different but idle playlist is replaced by ours. A playlist that is preparing,
			// playing or paused is left running.
			if (playlist != null) {
				Playlist servicePlaylist =
						audioService.getPlaylist();
				
				if (servicePlaylist != null
						&& servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						// Running playlist is same as ours, use it
						playlist = servicePlaylist;
					} else {
						// Running playlist is different from ours
						if (servicePlaylist.state != PlaybackState.Preparing
								&& servicePlaylist.state != PlaybackState.Playing
								&& servicePlaylist.state != PlaybackState.Paused) {
							// Stopped, take our playlist
							audioService.setPlaylist(playlist);
							// Type 2 is what the STATE_CHANGED handler and the reconnect branch
							// below look for.
							audioService.playerType = 2;
						}
					}
				} else {
					// Take our playlist
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				
				// Rebuilds the options menu so the goto item is judged against the now-known
				// service playlist.
				supportInvalidateOptionsMenu();
				
		        // Returning to an episode paused in the service starts the blinking time, as a
		        // fresh Paused broadcast would.
		        if (audioService != null
		        		&& playlist.getCurrentIndex() == trackIndex
		        		&& audioService.state == PlaybackState.Paused) {
		        	AudioItem currentItem =
		        			playlist.getCurrentItem();
		        	if (currentItem != null
		        			&& currentItem.isSameAs(audioService.getCurrentItem())) {
		        		startBlinking();
		        	}
		        }
			} else {
				// Coming from external intent, use the service's playlist, if one is running
				Playlist servicePlaylist =
						audioService.getPlaylist();
				// Without a playlist of its own, the activity adopts the service's playlist when
				// the player type is 2 and that playlist names this class. The name may match the
				// full class name or be contained in it. The service's current episode is then
				// shown.
				if (servicePlaylist != null
						&& servicePlaylist.size() > 0) {
					if (audioService.getPlayerType() == 2) {
						String activityName = getClass().getName();
						boolean sameActivity =
								activityName.equals(servicePlaylist.activityClassName)
								|| activityName.contains(servicePlaylist.activityName);
						if (sameActivity) {
							playlist = servicePlaylist;
							showTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// serviceBindRequested stays true, so onStop still unbinds the connection.
			serviceBound = false;
			audioService = null;
		}

	};

	private void syncSeekBarWithService() {
    	// Looked up fresh each time rather than lazily, because onStop clears the field and the
    	// view may have changed.
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null && audioService != null) {
    		boolean trackPlaying = (playlist != null
    				&& playlist.isSamePlaylist(audioService.getPlaylist())
    					&& audioService.currentIndex == trackIndex);
   		    // The service's duration and position are used only when it is prepared and on the
   		    // displayed episode. Otherwise the bar shows the position saved in the cache, or 0.
   		    if (audioService.isPrepared() && trackPlaying) {
   		    	seekBar.setMax(audioService.getDuration());
	        	int currentPosition = audioService.getPosition();
	        	if (currentPosition > 0) {
	        		seekBar.setProgress(currentPosition);
	        		setCurrentTime(FormatUtils.formatMilliseconds(currentPosition));
	        	} else {
	        		seekBar.setProgress(0);
	        		setCurrentTime("0:00");
	        	}
	    		int mediaDuration = audioService.getDuration();
		    	if (mediaDuration > 0) {
		    		setTotalTime(FormatUtils.formatMilliseconds(mediaDuration));
		    	} else {
		    		setTotalTime("0:00");
		    	}
    		        
                if (audioService.isPlaying()) {
                	// Starts the once-per-second updater only while playing. A paused episode
                	// keeps its position still.
                	seekBar.postDelayed(progressUpdater, 1000);
                }
    		} else {
    		    AudioItem currentItem = null;
    		    if (playlist != null) {
    		    	currentItem = playlist.getItem(trackIndex);
    		    }

    			if (audioCacheService != null && currentItem != null) {
    				int progress = audioCacheService.getPosition(currentItem.uri);
	    			if (progress > 0) {
	        			seekBar.setProgress(progress);
	    				setCurrentTime(FormatUtils.formatMilliseconds(progress));
	    			} else {
	        			seekBar.setProgress(0);
	    				setCurrentTime("0:00");
	    			}
    			} else {
        			// Without a cache entry or an item, the bar goes to 0 and the time text is
        			// left unchanged.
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
    			public void onProgressChanged(SeekBar seekBar, int progress,
    					boolean fromUser) {
    				// Only user drags count. On the playing episode the service seeks. Either way
    				// the time text and the saved position change, so dragging an idle episode
    				// sets where the next play starts.
    				if (fromUser && audioService != null) {
    			        boolean trackPlaying = (playlist != null 
    			        		&& playlist.isSamePlaylist(audioService.getPlaylist())
								&& audioService.currentIndex == trackIndex);
    					if (trackPlaying) {
    						audioService.seekTo(progress);
    					}
    					setCurrentTime(FormatUtils.formatMilliseconds(progress));
    					if (audioCacheService != null) {
    						audioCacheService.setPosition(getCurrentUri(), progress);
    					}
    				}
    			}
    		});
    		// The pause button shows only when the service is playing the displayed episode. Any
    		// other state shows play.
    		updatePlaybackControls(audioService.isPlaying()
    				&& (playlist != null 
    				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == trackIndex));		        
    	}
	}

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// cacheBound is set even when the weak reference is empty, so onStop still unbinds.
			audioCacheService = (AudioCacheService)((WeakBinder)service).reference.get();
			cacheBound = true;
			
			if (audioCacheService != null) {
				// The shared audio_cache.dat is merged first, then this podcast's own file becomes
				// current, the same order as in onStart.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604905947_73bcd2c16a_cache.dat");
				
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);
					if (trackItem != null) {
						updateCacheStatus(trackItem.uri);
						boolean trackPlaying =
								audioService != null
								&& playlist.isSamePlaylist(audioService.getPlaylist())
								&& audioService.currentIndex == trackIndex;
						// The cached position is restored only when the service is not on this
						// episode, whose live position is then applied by the audio connection and
						// sync instead.
						if (!trackPlaying) {
							restoreCacheProgress(trackItem.uri);
						}
					}
					
					// Refreshes the download, cancel and delete items now that cache contents can
					// be checked.
					updateMenuItems();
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
     * Each tick alternates the current time text between visible and invisible while playback is
     * paused. The timer's rate is set inside BlinkTimer.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeText != null) {
				currentTimeText.setVisibility(
						blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
    });
    
    private void startBlinking() {
    	if (blinker != null) {
    		blinker.start();
    	}
    }
    
    private void stopBlinking() {
    	// The text is made visible again so the blink never stops it in its hidden phase. Nothing
    	// happens until the time text has been looked up.
    	if (blinker != null) {
	    	if (currentTimeText != null) {
	    		blinker.stop();
	    		currentTimeText.setVisibility(View.VISIBLE);
	    	}
	    }
    }

	private void resetSeekBar() {
		// Also resets the time text to 0:00, even when no seek bar is found.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	private void onPlaybackStateChanged(PlaybackState state) {
		// Playing syncs the bar and shows the cache status, or PLAYING when the cache has none.
		// Paused blinks. Stopped resets the bar and shows the cache status, or STOPPED. Preparing
		// shows buffering for a remote episode that is not cached.
		updatePlaybackControls(state == PlaybackState.Playing);
		
		if (state == PlaybackState.Playing) {
			syncSeekBarWithService();
			stopBlinking();
			updateStatusText(getCacheStatus(getCurrentUri(), CacheStatus.PLAYING));
		} else if (state == PlaybackState.Paused) {
			startBlinking();
			updateStatusText(CacheStatus.PAUSED);
		} else if (state == PlaybackState.Stopped) {
			resetSeekBar();
			stopBlinking();
			updateStatusText(getCacheStatus(getCurrentUri(), CacheStatus.STOPPED));
		} else if (state == PlaybackState.Preparing) {
			stopBlinking();
			if (playlist != null) {
				AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem != null
						&& currentItem.isRemote()) {
					if (audioCacheService == null
							|| !audioCacheService.isCached(currentItem.uri)) {
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}

	private void updatePlaybackStatus() {
		// Same mapping as onPlaybackStateChanged, but the state is read from the bound service
		// instead of a broadcast. showTrack uses it after a switch.
		if (audioService != null) {
			updatePlaybackControls(audioService.isPlaying());
			
			if (audioService.getState() == AudioService.PlaybackState.Playing) {
				syncSeekBarWithService();
				stopBlinking();
				updateStatusText(getCacheStatus(getCurrentUri(), CacheStatus.PLAYING));
			} else if (audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlinking();
				updateStatusText(CacheStatus.PAUSED);
			} else if (audioService.getState() == AudioService.PlaybackState.Stopped) {
				resetSeekBar();
				stopBlinking();
				updateStatusText(getCacheStatus(getCurrentUri(), CacheStatus.STOPPED));
			} else if (audioService.getState() == AudioService.PlaybackState.Preparing) {
				stopBlinking();
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null
							&& currentItem.isRemote()) {
						if (audioCacheService == null
								|| !audioCacheService.isCached(currentItem.uri)) {
							setStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}
	
	private void playTrack(PlayerType playerType) {
		// Needs a valid trackIndex. The service first gets this playlist with autoplay on. A local
		// file or asset then plays directly. A remote episode that is not live plays from the
		// cache, streams, or is downloaded first, depending on the cache and playerType.
		if (playlist != null
				&& playlist.isValidIndex(trackIndex)) {
			// Take control
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			AudioItem currentItem = playlist.getItem(trackIndex);
			if (currentItem != null) {
				if (currentItem.isLocalFile()
						|| currentItem.isAsset()) {
					// Local item, play directly
					Intent serviceIntent =
							new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
					serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
							trackIndex);
					serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
							2);
					// The current seek bar position goes to the service as SEEK_TO and to the
					// cache, so the stored position matches where playback starts.
					int progress = getSeekProgress();
					serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO",
							progress);
					if (audioCacheService != null) {
						audioCacheService.setPosition(currentItem.uri, progress);
					}
					updateStatusText(CacheStatus.PLAYING);
					startAndBindService(serviceIntent);
				} else if (!currentItem.isLiveStream() && currentItem.isRemote()) {
					if (audioCacheService != null) {
						if (audioCacheService.isCached(currentItem.uri)) {
							// Play
							Intent serviceIntent = new Intent(
									"com.mivorio.dev468896.app500418.audio.action.PLAY", null,
									getApplicationContext(),
									AudioService.class);
							serviceIntent.putExtra(
									"com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
									trackIndex);
							serviceIntent.putExtra(
									"com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
									2);
							int progress = getSeekProgress();
							serviceIntent.putExtra(
									"com.mivorio.dev468896.app500418.extra.SEEK_TO",
									progress);
							audioCacheService.setPosition(currentItem.uri, progress);
							// If the service is already streaming this episode, the label shows
							// STREAMING even though a cached copy exists.
							updateStatusText(audioService != null
									&& isCurrentTrack(audioService.getCurrentItem().uri)
									&& audioService.isStreaming()
									? CacheStatus.STREAMING
									: CacheStatus.PLAYING);
							startAndBindService(serviceIntent);
						} else if (playerType == PlayerType.STREAM) {
							// We want to stream
							Intent serviceIntent =
									new Intent(
											"com.mivorio.dev468896.app500418.audio.action.PLAY", null,
											getApplicationContext(),
											AudioService.class);
							serviceIntent.putExtra(
									"com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
									trackIndex);
							serviceIntent.putExtra(
									"com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
									2);
							int progress = getSeekProgress();
							serviceIntent.putExtra(
									"com.mivorio.dev468896.app500418.extra.SEEK_TO",
									progress);
							audioCacheService.setPosition(currentItem.uri, progress);
							// If the service already plays this episode from a local file, the
							// label shows PLAYING instead of STREAMING.
							updateStatusText(audioService != null
									&& isCurrentTrack(audioService.getCurrentItem().uri)
									&& audioService.isPlayingLocalFile()
									? CacheStatus.PLAYING
									: CacheStatus.STREAMING);
							startAndBindService(serviceIntent);
						} else {
							// Download and play
							if (canDownload(currentItem.uri)) {
					    		String uri = currentItem.uri;
					    		if (uri != null && uri.length() > 0) {
						    		if (StorageUtils.isStorageAvailable()) {
						    			// Initiate download
						    			audioCacheService.setPosition(currentItem.uri,
						    					getSeekProgress());
						    			// download returns false when the cache could not start
						    			// the transfer.
						    			if (!audioCacheService.download(uri, true)) {
						    				Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
						    			}
						    		} else {
							    		Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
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
	
	private void updatePlaybackControls(boolean playing) {
		// The buttons container changes its listener together with the buttons. Tapping anywhere
		// on it then toggles between play and pause to match the visible button.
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
			buttonsView.setOnClickListener(playing
					? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}
	
	private void updateGoToTrackItem() {
		// The options menu is rebuilt only when visibility actually changes, so repeated calls
		// cost nothing.
		if (goToTrackItem != null) {
			boolean wasVisible = goToTrackItem.isVisible();
			boolean shouldBeVisible =
					audioService != null
					&& trackIndex != -1
					&& isServicePlayingTrack()
					&& !isTrackSelected();
	        if (wasVisible != shouldBeVisible) {
				goToTrackItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
	        }
		}
	}
	
	private void pausePlayback() {
		// PAUSED is written to the cache before the PAUSE intent is sent, so the stored status is
		// already set when the service's broadcast arrives.
		if (audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == trackIndex) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
			}
			Intent serviceIntent =
					new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null,
							getApplicationContext(), AudioService.class);
			startService(serviceIntent);
		}
	}
	
	private void updateStatusText(CacheStatus newStatus) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the status line. Every other status shows its label.
			if (newStatus == CacheStatus.STOPPED
					|| newStatus == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(newStatus.getLabel(this));
			}
		}
	}
	
	private void updateMenuItems() {
		// Computes the same visibility as onPrepareOptionsMenu, except that cancel here depends on
		// isDownloading only. The menu is rebuilt only when at least one item's visibility
		// actually changed.
		boolean invalidate = false;
		if (audioCacheService != null
				&& playlist != null) {
			String currentUri = getCurrentUri();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean isStream = (currentItem != null
					&& currentItem.isRemote()
					&& !audioCacheService.isCached(currentUri));
			if (downloadItem != null) {
				boolean wasVisible = downloadItem.isVisible();
				boolean shouldBeVisible = isStream
						&& canDownload(currentUri);
		        if (wasVisible != shouldBeVisible) {
		        	downloadItem.setVisible(shouldBeVisible);
		        	invalidate = true;
		        }
			}

			if (cancelDownloadItem != null) {
				boolean wasVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = isStream
						&& isDownloading(currentUri);
		        if (wasVisible != shouldBeVisible) {
		        	cancelDownloadItem.setVisible(shouldBeVisible);
		        	invalidate = true;
		        }
			}

			if (deleteItem != null) {
				boolean wasVisible = deleteItem.isVisible();
				boolean shouldBeVisible = currentItem != null && currentItem.isRemote()
						&& audioCacheService.isCached(getCurrentUri());
		        if (wasVisible != shouldBeVisible) {
		        	deleteItem.setVisible(shouldBeVisible);
		        	invalidate = true;
		        }
			}
		} else {
			// Without a cache or playlist, any visible download, cancel or delete item is hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidate = true;
			}
		}
		
		if (invalidate) {
			supportInvalidateOptionsMenu();
		}
	}
	
	private void hideDownloadProgress() {
		// Looks the bar up once. It is hidden again after each finished, cancelled or failed
		// download.
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}


	
	/**
	 * Ids of the context menu items. All the values differ, so addMenuItem's duplicate check and
	 * the switch in onContextItemSelected can tell the items apart.
	 */
	final private static int CM_ITEM_PLAY = 15;
	final private static int CM_ITEM_STREAM = 14;
	final private static int CM_ITEM_PAUSE = 16;
	final private static int CM_ITEM_STOP = 17;
	final private static int CM_ITEM_REWIND = 18;
	final private static int CM_ITEM_DOWNLOAD = 12;
	final private static int CM_ITEM_DOWNLOAD_AND_PLAY = 11;
	final private static int CM_ITEM_CANCEL_DOWNLOAD = 13;
	final private static int CM_ITEM_DELETE = 19;

	/**
	 * Single listener instances are kept, so updatePlaybackControls swaps between the same two
	 * objects on the buttons container.
	 */
	private PlayClickListener playClickListener =
			new PlayClickListener();
	private PauseClickListener pauseClickListener =
			new PauseClickListener();

}
