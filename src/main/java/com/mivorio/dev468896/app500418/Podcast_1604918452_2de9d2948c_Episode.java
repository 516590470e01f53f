/*
 * Runs a screen for one episode of a podcast playlist: it shows the track's title, date,
 * description and position, and lets the user play, pause, stream, download, cancel, delete,
 * rewind or share it. Playback runs in AudioService and downloads in AudioCacheService. The
 * activity binds to both in onStart and unbinds in onStop, and in between it follows their local
 * broadcasts through three receivers. The playlist and trackIndex fields are the shared state
 * every helper reads, and loadTrack fills the views for a track and then reconciles them with the
 * live service state. Most view and menu references are looked up lazily; onStop clears some of
 * them, and they are looked up again when next needed.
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

public class Podcast_1604918452_2de9d2948c_Episode extends MivorioActivity {
	
	@Override
	protected final boolean isAdEnabled() {
		// Ad enablement is delegated to the shared static checker with the key "none"; the checker
		// holds no per-activity state here, so one instance serves every screen of this class.
		return checker.isEnabled(this, "none");
	}
	
	private static MivorioActivity.AdHelper checker = new MivorioActivity.AdHelper();
	
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}
	
	@Override
	public final void loadAds() {
		// The banner goes into contentAdLayout only after the base class has done its own ad
		// loading.
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604918452_2de9d2948c_activity_title);
	}
	
	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}


	/**
	 * Set only by audioConnection from the binder's weak reference, and reset to null on
	 * disconnect and in onStop; uses of it are guarded by a null check or by a helper such as
	 * isPlayingThisPlaylist that includes one.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver fileDownloadReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * serviceConnected turns true only once the binder yields a live service; bindRequested
	 * records that bindService has already been called, so onStart and startAudioService do not
	 * bind twice while a connection is pending, and onStop still unbinds when the callback never
	 * arrived.
	 */
	private boolean serviceConnected;
	private boolean bindRequested;

	private AudioCacheService audioCache;
	/**
	 * onStop unbinds the cache only when cacheConnected is true, and it then clears both cache
	 * flags together.
	 */
	private boolean cacheConnected;
	private boolean cacheBindRequested;
	private AudioCacheServiceReceiver audioCacheReceiver;

	// Cached view references (avoid repeated findViewById)
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ProgressBar downloadProgress;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View controlsView;

	// Cached menu item references
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Holds the last header color that was not -1 passed to applyColors; -1 leaves the previous
	 * value in place.
	 */
	private int headerColor;
	/**
	 * Stays -1 until onCreate looks up this podcast's index among the activity classes; loadTrack
	 * passes it to ActivityUtils.getActivityTitle.
	 */
	int podcastNumber = -1;
	/**
	 * When true, the share item is shown as an always-visible action with its icon; when false,
	 * the item is removed from the inflated menu.
	 */
	private boolean shareEnabled = true;
	/**
	 * The playlist shown by this screen. When the bound service holds the same playlist,
	 * onServiceConnected swaps in the service's instance, so the current index and items are read
	 * from the object the service is using.
	 */
	private Playlist playlist;
	
	/**
	 * Used by the play button and the play context item. onStart reloads it from
	 * PodcastPreferences, so the STREAM default applies only until the first onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	// When false, download options are not offered
	private static boolean cacheEnabled = true;

	/**
	 * -1 means no track is shown. Only loadTrack sets it, and only when the index yields an item;
	 * onSaveInstanceState stores it under "Track" and onCreate reads it back.
	 */
	private int trackIndex = -1;
	/**
	 * Flipped on each blink tick; its current value decides whether the next tick shows or hides
	 * the current time.
	 */
	private boolean timeVisible;
	/**
	 * Created with the activity, so it posts to the thread the activity runs on; the
	 * deleted-status receiver uses it to restore the normal status label later.
	 */
	private final Handler handler = new Handler();
	/**
	 * Starting tint; applyTint(-1) keeps this value when the theme has no toolbar_theme attribute.
	 */
	private int tintColor = 0xDFFFFFFF;
	// Reusable listeners to avoid allocations
	private PlayClickListener playListener = new PlayClickListener();
	/**
	 * updatePlayPauseButtons reassigns one of these two to the controls area on every state
	 * change, so keeping single instances avoids creating a listener each time.
	 */
	private PauseClickListener pauseListener = new PauseClickListener();

	/**
	 * Reusable ServiceConnection for AudioService binding.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder carries only a weak reference; when the service object is already gone,
			// the callback returns early and serviceConnected stays false.
			WeakBinder binder = (WeakBinder) service;
			audioService = (AudioService)binder.reference.get();
			if (audioService == null) {
				return;
			}
			serviceConnected = true;

			// Interim state until service receiver event catches us up
			refreshPlayerUi();

			// Three cases are reconciled here. If the service has no playlist, this one is handed
			// over. If it has the same playlist, the service's instance is adopted. If it has a
			// different one, that playlist is replaced only when it is not Preparing, Playing or
			// Paused, so active playback of another list is left alone.
			if (playlist != null) {
				Playlist serviceList = audioService.getPlaylist();

				if (serviceList == null || serviceList.size() == 0) {
					audioService.setPlaylist(playlist);
					// Player type 2 is written whenever this screen hands its playlist to the
					// service; the play intents send the same value, and STATE_CHANGED broadcasts
					// and reconnects are matched against it.
					audioService.playerType = 2;
				} else if (playlist.isSamePlaylist(serviceList)) {
					playlist = serviceList;
				} else if (serviceList.state != AudioService.PlaybackState.Preparing &&
						serviceList.state != AudioService.PlaybackState.Playing &&
						serviceList.state != AudioService.PlaybackState.Paused) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				// Which menu items are visible depends on whether the service now holds this
				// playlist, so the options menu is rebuilt after the reconciliation.
				supportInvalidateOptionsMenu();

				// If reconnecting and this is the paused playlist+track, start blinking for resume prompt
				if (audioService != null) {
					int currentTrack = playlist.getCurrentIndex();
					// Example: the user paused track 3 and reopens track 3. currentIndex equals
					// trackIndex and the state is Paused, and because the items are also compared
					// with isSameAs, the time starts blinking only when the very same item sits at
					// that index.
					if (currentTrack == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							AudioItem serviceItem = audioService.getCurrentItem();
							if (currentItem.isSameAs(serviceItem)) {
								startBlinking();
							}
						}
					}
				}
			} else {
				// With no playlist of its own, the screen adopts the service's playlist only if it
				// is non-empty, was started with player type 2 and names this activity, either by
				// the exact class name or by the class name containing activityName. loadTrack
				// then shows the service's current track.
				Playlist serviceList = audioService.getPlaylist();
				if (serviceList != null && serviceList.size() > 0 &&
						audioService.getPlayerType() == 2) {
					String ourClass = Podcast_1604918452_2de9d2948c_Episode.this.getClass().getName();
					if (ourClass.equals(serviceList.activityClassName) || ourClass.contains(serviceList.activityName)) {
						playlist = serviceList;
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the live state is cleared; bindRequested stays true, so onStart will not bind a
			// second time and onStop still unbinds the connection.
			serviceConnected = false;
			audioService = null;
		}
	};

	/**
	 * Reusable ServiceConnection for AudioCacheService binding.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			WeakBinder binder = (WeakBinder) service;
			// Unlike the audio connection, cacheConnected is set even when the weak reference is
			// empty; in that case audioCache stays null, and the menu handlers fall back to
			// sending intents to AudioCacheService.
			audioCache = (AudioCacheService) binder.reference.get();
			cacheConnected = true;

			if (audioCache != null) {
				// The shared file audio_cache.dat is passed to mergeAndDelete before this
				// podcast's own file is made current; onStart makes the same two calls when the
				// cache is already connected.
				audioCache.mergeAndDelete("audio_cache.dat");
				audioCache.setCurrentFile("Podcast_1604918452_2de9d2948c_cache.dat");

				if (playlist != null) {
					// loadTrack's status and saved-position steps do nothing while audioCache is
					// null, so once the cache binds they are repeated here for the track on
					// screen.
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						updateCacheStatus(currentItem.uri);
						// When the service already plays this playlist at this index,
						// refreshPlayerUi and the progress updater show the live position, so the
						// saved position is not drawn over it.
						boolean isLoadedFromService = audioService != null &&
								playlist.isSamePlaylist(audioService.getPlaylist()) &&
								audioService.currentIndex == trackIndex;
						if (!isLoadedFromService) {
							applySavedPosition(currentItem.uri);
						}
					}
					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheConnected = false;
			audioCache = null;
		}
	};

	/**
	 * Toggles the visibility of the current time text on each tick.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			// timeVisible starts false, so the first tick hides the time and the second shows it
			// again; stopBlinking forces VISIBLE afterwards because a stop can fall on a hidden
			// phase.
			if (currentTimeText != null) {
				currentTimeText.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});

	/**
	 * Runnable for updating the seek bar during playback.
	 */
	private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Runs only while bound and while the service is playing or paused. It redraws only
            // when the service is on this exact playlist and track, and it reposts itself every
            // 1000 ms only while playing, so a pause ends the loop until refreshPlayerUi posts it
            // again.
            if (seekBar != null && audioService != null &&
                (audioService.isPlaying() || audioService.isPaused())) {
                // Check if we're actually playing the current track
                boolean isPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
                if (isPlaying) {
                    int current = audioService.getPosition();
                    if (current > 0) {
                        seekBar.setProgress(current);
                        setCurrentTime(FormatUtils.formatMilliseconds(current));
                    } else {
                        // At position 0 - ensure display shows 0:00
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                if (audioService.isPlaying()) {
                    // Posting through the seek bar ties the callback to that view's message queue;
                    // each run schedules at most one follow-up.
                    seekBar.postDelayed(this, 1000);
                }
            }
        }
    };

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		
		// Kept so the three receivers can be registered in onStart and unregistered in onStop with
		// the same manager.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604918452_2de9d2948c_activity_title);

		// Inflate the audio controls ViewStub
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		// The stub is given episode_controls as its layout; NO_ID keeps the inflated root's own id
		// instead of overriding it with the stub's. If inflation returns nothing, the stub is
		// hidden.
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.episode_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View inflated = controlsStub.inflate();
			if (inflated == null) {
				controlsStub.setVisibility(View.GONE);
			}
		}


		// Play and pause are looked up only after the controls are inflated, because they belong
		// to that layout; both also open the context menu on a long press.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}

		// The controls area's click target is not set here; updatePlayPauseButtons sets it to play
		// or pause depending on the state.
		if (controlsView == null) {
			controlsView = findViewById(R.id.buttons);
		}
		if (controlsView != null) {
			// Register for context menu so users can access play/pause options
			// Click handler is set dynamically in updatePlayPauseButtons based on player state
			registerForContextMenu(controlsView);
		}

		// Resolved once per instance; the -1 check keeps a second onCreate on the same object from
		// repeating the lookup.
		if (podcastNumber == -1) {
			podcastNumber = ActivityUtils.indexOfActivityClass(
				this, "com.mivorio.dev468896.app500418.Podcast_1604918452_2de9d2948c");
		}

		// Only the index is restored from the bundle; because trackIndex is then no longer -1,
		// onStart loads that track instead of reading TRACK_INDEX from the intent.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}

		// This runs only when a playlist is already present and no track is chosen; otherwise
		// onStart picks the playlist from the playlist manager and the track index from the
		// intent.
		if (playlist != null && trackIndex == -1) {
			// Grab the track index from the intent
			Intent intent = getIntent();
			if (intent != null) {
				int current = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604918452_2de9d2948c_PlaylistManager.getCurrentPlaylist();
				loadTrack(current);
			}
		}
		// Load initial ads
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// Enable hardware volume keys to control audio
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Apply default tint derived from the theme
		applyTint(-1);
	}

	@Override
	protected final void applyColors(int headerColorArg, int tintColor) {
		// A header color of -1 leaves both header areas unchanged and only re-applies the tint;
		// any other value paints music_controls and episode_header the same color.
		if (headerColorArg != -1) {
			headerColor = headerColorArg;

			LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(headerColor);
			}

			LinearLayout episodeHeader = (LinearLayout)findViewById(R.id.episode_header);
			if (episodeHeader != null) {
				episodeHeader.setBackgroundColor(headerColor);
			}
		}
		applyTint(tintColor);
	}

	/**
	 * Apply a tint color to the player buttons and texts.
	 * If tintColor is -1, a color derived from the toolbar theme is used (when one is set).
	 * 
	 * @param tintColor The color to apply, or -1 to use the theme color
	 */
    private void applyTint(int tintColor) {
		// Because -1 is also the int value of 0xFFFFFFFF, that color always takes the theme path.
		// When the toolbar_theme attribute resolves to 0, this.tintColor keeps its previous value,
		// and that value is applied again below.
		if (tintColor == -1) {
			int themeRes = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeRes != 0) {
				tintColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeRes));
				this.tintColor = tintColor;
			}
		} else {
			this.tintColor = tintColor;
		}
		
		ImageView imageView;
		
		// Apply tint to play button
		imageView = (ImageView)findViewById(R.id.play);
		if (imageView != null) {
			// SRC_IN keeps the icon's alpha shape and replaces its colors with the tint, so one
			// color covers both the play and pause icons.
			imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
		}
		
		// Apply tint to pause button
		imageView = (ImageView)findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
		}
		
		// Apply tint to time_current text
		TextView textView = (TextView)findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(this.tintColor);
		}
		
		// Apply tint to status_text
		textView = (TextView)findViewById(R.id.status_text);
		if (textView != null) {
			textView.setTextColor(this.tintColor);
		}
		
		// Apply tint to time_total text
		textView = (TextView)findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(this.tintColor);
		}
		
		// Apply tint to track_text
		textView = (TextView)findViewById(R.id.track_text);
		if (textView != null) {
			textView.setTextColor(this.tintColor);
		}
		
		// Apply tint to date_text
		textView = (TextView)findViewById(R.id.date_text);
		if (textView != null) {
			textView.setTextColor(this.tintColor);
		}
	}

	/**
	 * Show/hide play/pause buttons based on playback state.
	 * Context menu is accessed via long-press on the buttons area.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		// Get button references (cache them)
		if (playButton == null) {
			// The buttons are looked up lazily, so this works whether it runs before or after
			// onCreate has stored them.
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (controlsView == null) {
			controlsView = findViewById(R.id.buttons);
		}

		if (controlsView != null) {
			// While playing, a tap anywhere on the controls area pauses, otherwise it plays;
			// exactly one of the two buttons is visible, and GONE lets the visible one take the
			// freed space.
			controlsView.setOnClickListener(isPlaying ? pauseListener : playListener);
		}

		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Checking by id keeps each item at most once, for example when the base call or an earlier
	 * branch has already added that id.
	 */
	private static void addMenuItemIfMissing(ContextMenu menu, int itemId, int titleRes) {
		if (menu.findItem(itemId) == null) {
			menu.add(Menu.NONE, itemId, 0, titleRes);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The item ids 11 to 19 match the cases in onContextItemSelected: download and play,
		// download, cancel download, stream, play, pause, stop, rewind and delete.
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Until the cache service is bound and a playlist is loaded, the menu has only its header
		// title.
		if (audioCache != null && playlist != null) {
			AudioItem currentItem = playlist.getItem(trackIndex);
			// Remote items that are not cached get the download, cancel and stream choices; cached
			// or local items fall to the play, pause and stop branches. Example: a remote item
			// with status QUEUED gets cancel but not download, because canStartDownload rejects
			// QUEUED.
			if (currentItem != null && currentItem.isRemote() && !audioCache.isCached(getCurrentFile())) {
				if (cacheEnabled && canStartDownload(getCurrentFile())) {
					addMenuItemIfMissing(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItemIfMissing(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentFile())) {
					addMenuItemIfMissing(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				// Check if streaming option should be shown (not already streaming/downloading/downloaded/playing/paused)
				boolean showStreamButton = false;
				{
					String currentFile = getCurrentFile();
					if (audioCache != null) {
						CacheItem.CacheStatus status = audioCache.getStatus(currentFile);
						// Stream is offered only when the file is not already streaming,
						// downloading, downloaded, playing or paused; NONE, QUEUED or CANCELLED,
						// for instance, still allow it.
						showStreamButton = (status != CacheItem.CacheStatus.STREAMING &&
								status != CacheItem.CacheStatus.DOWNLOADING &&
								status != CacheItem.CacheStatus.DOWNLOADED &&
								status != CacheItem.CacheStatus.PLAYING &&
								status != CacheItem.CacheStatus.PAUSED);
					}
				}
				if (showStreamButton) {
					addMenuItemIfMissing(menu, 14, R.string.audio_context_menu_stream);
				}
				// Pause needs the service to be on this track and playing; stop also accepts a
				// paused track.
				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
				}
			} else if (audioService == null) {
				// In this branch audioService is null, so isPlayingCurrentTrack() is false and the
				// short-circuit adds Play without touching the service.
				if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
					addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
				}
			} else {
				// Play is offered unless this exact track is already playing, so another track of
				// the playlist can still be started from here.
				if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
					addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
				}
				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
				}
			}

			// Add rewind option if track has been played before
			if (seekBar != null && seekBar.getProgress() > 0) {
				// Rewind depends only on the bar being past zero, so a saved cache position shown
				// before playback also enables it.
				addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);
			}

			if (audioCache.isCached(getCurrentFile())) {
				addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 11: //download and play
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						// The play notification's pending intent gets a new request code from
						// RequestCodes for each download. When the cache is not bound, the same
						// autoplay download is requested by starting AudioCacheService with an
						// intent that carries the pending intent.
						int requestCode = RequestCodes.next();
						PendingIntent playNotificationIntent = Podcast_1604918452_2de9d2948c.createPlayPendingIntent(
								this, playlist, trackIndex, currentItem.title, requestCode);
						if (audioCache != null) {
							audioCache.download(getCurrentFile(), false, true, playNotificationIntent);
						} else {
							Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playNotificationIntent);
							startService(intent);
						}
						// The break leaves the switch, and the method returns true after it;
						// without a playlist or item the case returns true directly.
						break;
					}
				}
				return true;
			case 12: //download only
				if (audioCache != null) {
					audioCache.download(getCurrentFile(), false);
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case 13: //cancel
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentFile());
				}
				return true;
			case 14: //stream
				// Stream always uses STREAM mode whatever the preference says; Play uses the
				// stored playbackMode.
				startPlayback(PlayerType.STREAM);
				break;
			case 15: //play
				startPlayback(playbackMode);
				break;
			case 16: //pause
				if (isPlayingCurrentTrack()) {
					pausePlayback();
				}
				return true;
			case 17: //stop
				// Stop only needs the service to hold this playlist, not to be on the track shown.
				if (isPlayingThisPlaylist()) {
					startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
				}
				return true;
			case 18: //rewind
				if (isPlayingThisPlaylist()) {
					// The service seeks to 0 and the saved position of the playlist's current item
					// is cleared; the bar and time are reset only when that current item is the
					// one shown here.
					audioService.seekTo(0);
					if (audioCache != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCache.setPosition(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case 19: //delete file
				if (audioCache != null) {
					audioCache.delete(getCurrentFile());
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}

		getString(R.string.Podcast_1604918452_2de9d2948c_activity_title);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The four item references are kept so updateMenuItems and updateGotoMenu can toggle them
		// without waiting for onPrepareOptionsMenu.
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
		// The base class builds its own part of the menu and supplies the return value.
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			// The options menu repeats the context-menu actions by resource id; like them, it
			// falls back to service intents when the cache is not bound.
			case R.id.cancel_download:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentFile());
				}
				return true;
			case R.id.delete:
				if (audioCache != null) {
					audioCache.delete(getCurrentFile());
				} else {
					Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					startService(deleteIntent);
				}
				return true;
			case R.id.download:
				if (audioCache != null) {
					audioCache.download(getCurrentFile(), false);
				} else {
					Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				return true;
			// Jumps to the playlist's current track; a toast says no_current_track when the index
			// is -1, or error_no_playlist when no playlist is loaded.
			case R.id.goto_current_track: {
				int messageRes;
				if (playlist != null) {
					int current = playlist.getCurrentIndex();
					if (current != -1) {
						loadTrack(current);
						return true;
					}
					messageRes = R.string.no_current_track;
				} else {
					messageRes = R.string.error_no_playlist;
				}
				Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show();
				return true;
			}
			case R.id.preferences:
				// Preferences and share break out of the switch to the shared startActivity call
				// at the end; all other cases return directly.
				intent = new Intent(this, PodcastPreferences.class);
				break;
			case R.id.rewind:
				if (isPlayingThisPlaylist()) {
					audioService.seekTo(0);
					if (audioCache != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCache.setPosition(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case R.id.share: {
				// Example: title "Ep 5", author "Host", no album and a parsable date give "Ep 5
				// (Host, <date>) <uri>". With no author, album or date the text is "Ep 5 <uri>".
				// If only an unparsable date is present, the result is "Ep 5 () <uri>". If a
				// playlist is loaded but no item is found, the subject becomes the empty itemText.
				String itemText = "";
				String shareSubject = getTitle().toString();
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						String title = currentItem.title;
						String author = currentItem.artist;
						String album = currentItem.album;
						String pubDate = currentItem.date;
						boolean hasAuthor = author != null && author.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = pubDate != null && pubDate.length() > 0;
						if (hasAuthor || hasAlbum || hasDate) {
							String details = title + " (";
							if (hasAuthor) {
								details = details + author;
								if (hasAlbum) {
									details = details + ", " + album;
								}
								if (hasDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
									}
								}
							} else if (hasAlbum) {
								details = details + album;
								if (hasDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
									}
								}
							} else if (hasDate) {
								Date date = DateParser.parse(pubDate);
								if (date != null) {
									details = details + DateUtils.formatDateTime(this, date.getTime(), 524304);
								}
							}
							// The parentheses are closed only here, so each branch above appends
							// just its own parts and separators.
							title = details + ")";
						}
						itemText = title + " " + currentItem.uri;
					}
					shareSubject = itemText;
				}
				// Sent as a plain-text ACTION_SEND, with the subject wrapped in the listening_to
				// string.
				intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, shareSubject));
				break;
			}
			case R.id.stop:
				if (isPlayingThisPlaylist()) {
					startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
		startActivity(intent);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go to current is visible only while bound, on the same playlist, and with a current
		// index that exists and differs from the track shown.
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int current = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(samePlaylist && current != -1 && current != trackIndex);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}
		// Download needs a remote, uncached file whose status allows a start. Cancel needs a
		// remote, uncached file that is queued or downloading. Delete needs a remote, cached file.
		// All three are hidden when caching is disabled, the cache is unbound or there is no
		// playlist.
		if (cacheEnabled && audioCache != null && playlist != null) {
			String currentFile = getCurrentFile();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean canDownload = currentItem != null && currentItem.isRemote() &&
					!audioCache.isCached(currentFile);
			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && canStartDownload(currentFile));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(currentFile));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(currentItem != null && currentItem.isRemote() && audioCache.isCached(getCurrentFile()));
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
	protected final boolean isHomeActivity() {
		return true;
	}
	
	@Override
	public void onBackPressed() {
		finish();

		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		if (blinkTimer != null) {
			// Stopping the timer here keeps its ticks from toggling the time view after the screen
			// is destroyed.
			blinkTimer.stop();
		}
		super.onDestroy();
	}

	/**
	 * Starts the current track: plays local files directly, plays cached files,
	 * streams or downloads remote files depending on the given mode.
	 */
	private void startPlayback(PlayerType mode) {
		// Requires a valid trackIndex. When bound, the service gets this playlist, player type 2
		// and autoplay before any intent is sent, so the intent's track index refers to this
		// playlist.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				// Local files and assets go straight to the service. Live streams, and items that
				// are neither local nor remote, lead to no action. Other remote items go through
				// the cache checks below.
				if (!item.isLocalFile() && !item.isAsset()) {
					if (!item.isLiveStream() && item.isRemote()) {
						if (audioCache != null) {
							if (audioCache.isCached(item.uri)) {
								Intent intent = buildPlayIntent(item);
								// A cached file is labelled STREAMING only when the service is
								// already streaming this same file; otherwise it is labelled
								// PLAYING.
								showStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()
										? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
								startAudioService(intent);
								return;
							}
							// In STREAM mode an uncached file is played from the network; it is
							// labelled PLAYING only when the service is already playing this file
							// from local storage.
							if (mode == PlayerType.STREAM) {
								Intent intent = buildPlayIntent(item);
								showStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()
										? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
								startAudioService(intent);
								return;
							}
							// Download mode: the bar position is saved for the uri before
							// download(uri, true) is requested, and a false return shows an error
							// toast. If storage is unavailable a different toast appears, and if
							// canStartDownload refuses, nothing happens.
							if (canStartDownload(item.uri)) {
								String uri = item.uri;
								if (uri != null && uri.length() > 0) {
									if (StorageUtils.isStorageAvailable()) {
										audioCache.setPosition(item.uri, getSeekPosition());
										if (!audioCache.download(uri, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
										return;
									}
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
								return;
							}
						} else {
							// Remote playback and downloads both need the bound cache, so without
							// it the user only gets this toast.
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Intent intent = buildPlayIntent(item);
					showStatus(CacheItem.CacheStatus.PLAYING);
					startAudioService(intent);
				}
			}
		}
	}

	/**
	 * Builds the play intent for the current track and stores the seek position in the cache.
	 */
	private Intent buildPlayIntent(AudioItem item) {
		// The PLAY intent carries the track index, player type 2 and the bar's position as
		// SEEK_TO. Example: a bar at 90000 asks the service to start 90000 ms in.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		int position = getSeekPosition();
		intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
		// The position is stored only while the cache service is bound.
		if (audioCache != null) {
			audioCache.setPosition(item.uri, position);
		}
		return intent;
	}

	private void startAudioService(Intent intent) {
		// The service is started before it is bound, so it keeps running after onStop unbinds.
		// When it is not yet connected, onServiceConnected refreshes the UI once binding
		// completes; when it is connected, the refresh happens right away.
		startService(intent);
		if (!serviceConnected) {
			bindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			return;
		}
		refreshPlayerUi();
	}

	private void pausePlayback() {
		// Pause is sent only when the service is on this exact track; the cache entry is marked
		// PAUSED before the PAUSE action is sent.
		if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
			if (audioCache != null) {
				audioCache.setStatus(getCurrentFile(), CacheItem.CacheStatus.PAUSED);
			}
			startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class));
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// Storing the new intent lets onStart's getIntent read these extras later. The
			// playlist is kept when the manager has none, and the track shown stays the same when
			// TRACK_INDEX is absent.
			setIntent(intent);

			Playlist currentPlaylist = Podcast_1604918452_2de9d2948c_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				playlist = currentPlaylist;
			}

			int current = intent.getIntExtra("TRACK_INDEX", -1);
			if (current != -1) {
				loadTrack(current);
			}
		}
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
	public void onStart() {
		super.onStart();

		// The order matters: the playlist and track come first, then the playback mode, then the
		// bindings, and then the receivers, so the final refreshPlayerUi and later broadcasts see
		// a loaded track.
		if (playlist == null) {
			playlist = Podcast_1604918452_2de9d2948c_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			int current;
			// A track that is already chosen, restored or loaded earlier, wins over the intent's
			// TRACK_INDEX.
			if (trackIndex != -1) {
				current = trackIndex;
				loadTrack(current);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					current = intent.getIntExtra("TRACK_INDEX", -1);

					if (current != -1) {
						loadTrack(current);
					}
				}
			}
		}

		// Load playback mode preference
		playbackMode = PodcastPreferences.getPlayerType(this);

		if (!this.serviceConnected && !this.bindRequested) {
			this.bindRequested = true;
			Intent intent;

			// The START intent with player type 2 is only bound, not started; BIND_AUTO_CREATE
			// creates the service for the binding if it is not running.
			intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this.getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheConnected && !cacheBindRequested) {
			this.cacheBindRequested = true;

			// The cache service is both started and bound, so it outlives the binding;
			// BIND_IMPORTANT is added to this binding only.
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			startService(intent);

			this.bindService(intent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
		} else if (cacheConnected && audioCache != null) {
			// Service already connected, load caches
			audioCache.mergeAndDelete("audio_cache.dat");
			audioCache.setCurrentFile("Podcast_1604918452_2de9d2948c_cache.dat");
		}

		// Register broadcast receivers
		if (audioReceiver == null) {
			// Each receiver is created and registered only when its field is null; onStop
			// unregisters it and nulls the field, so each start registers it exactly once.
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

		if (fileDownloadReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloadReceiver = new FileDownloaderReceiver();
			if (fileDownloadReceiver != null) {
				broadcastManager.registerReceiver(fileDownloadReceiver, filter);
			}
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				broadcastManager.registerReceiver(audioCacheReceiver, filter);
			}
		}

		// Initialize player controls with the current service state
		refreshPlayerUi();
	}

	@Override
	public void onStop() {
		// The cache is released while audioCache still points to the bound service; the unbinding
		// below then clears the reference.
		super.onStop();

		// Notify service to save its caches if it's running
		AudioCacheService.release(this, audioCache);

		// Unbind from services
		if (serviceConnected || bindRequested) {
			// The audio connection is unbound when bound or merely pending, matching how
			// bindRequested is set; both flags and the reference are cleared so onStart binds
			// again.
			this.unbindService(audioConnection);
			this.serviceConnected = false;
			this.bindRequested = false;
			audioService = null;
		}

		if (cacheConnected) {
			this.unbindService(cacheConnection);
			this.cacheConnected = false;
			this.cacheBindRequested = false;
			audioCache = null;
		}

		// Unregister broadcast receivers
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (fileDownloadReceiver != null) {
			broadcastManager.unregisterReceiver(fileDownloadReceiver);
			fileDownloadReceiver = null;
		}

		if (audioCacheReceiver != null) {
			broadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		// Clear some cached view references
		statusText = null;
		// These two views are looked up again lazily by getSeekBar, refreshPlayerUi and
		// showStatus.
		seekBar = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the track index is saved; the playlist is fetched again from the playlist manager
		// in onStart.
		super.onSaveInstanceState(outState);
		
		// Save the current track index
		outState.putInt("Track", trackIndex);
	}

	/**
	 * Does nothing when there is no playlist or the index yields no item, so trackIndex only ever
	 * holds an index that produced an item.
	 */
	private void loadTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				trackIndex = index;

				String title = item.title;
				String description = item.description;

				// Format the date relative to now, or show the raw string if it can't be parsed
				String dateDisplay = "";
				if (item.date != null && item.date.length() > 0) {
					Date date = DateParser.parse(item.date);
					Date now = new Date();
					if (date != null) {
						// The date is shown relative to now with a minimum resolution of 60000 ms,
						// so nothing finer than minutes appears; a date that cannot be parsed is
						// shown as its raw string.
						dateDisplay = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60000L, 327680).toString();
					} else {
						dateDisplay = item.date;
					}
				}
				
				// Update title in header area
				TextView titleText = (TextView)findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				
				// Display track number (x of y)
				TextView trackText = (TextView)findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// The number is 1-based: trackIndex 0 in a 12-item playlist is shown with the
					// values 1 and 12.
					String trackNumber = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackNumber);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}
				
				// Display date or nothing if empty
				TextView dateText = (TextView)findViewById(R.id.date_text);
				if (dateDisplay != null && dateDisplay.length() > 0) {
					if (dateText != null) {
						dateText.setText(dateDisplay);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				
				// Update description text
				TextView descText = (TextView)findViewById(R.id.description_text);
				if (descText != null) {
					// A null description shows no_description, but an empty one is shown as empty
					// text.
					String descToShow = description != null ? description : getString(R.string.no_description);
					descText.setText(descToShow);
				}
				
				// Handle artist/author field (optional)
				String artistDisplay = "";
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				
				// artistDisplay is empty here, so the three artist views are hidden.
				if (artistDisplay.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(artistDisplay);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}

				updateCacheStatus(item.uri);
				// Hide download progress unless a download is running
				CacheItem.CacheStatus cacheStatus = getCacheStatus(item.uri);
				// Any status but DOWNLOADING hides the bar; with the cache unbound the status is
				// NONE, so the bar is hidden.
				if (cacheStatus != CacheItem.CacheStatus.DOWNLOADING) {
					hideDownloadProgress();
				}

				if (item.duration > 0) {
					setTotalTime(FormatUtils.formatDuration(item.duration));
					if (getSeekBar() != null) {
						// item.duration is scaled by 1000 to match the millisecond positions used
						// elsewhere: a duration of 90 gives a max of 90000. A duration of 0 or
						// less leaves the previous track's max and total time in place.
						seekBar.setMax(item.duration * 1000);
					}
				}

				// Apply saved seek position from cache
				applySavedPosition(item.uri);

				// Menus are updated before syncWithService; when the service is playing,
				// syncWithService then redraws the bar from the live position over the saved one.
				updateGotoMenu();
				updateMenuItems();
				syncWithService();

				String activityTitle = getString(R.string.Podcast_1604918452_2de9d2948c_activity_title);
				activityTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, podcastNumber) + ")";
			}
		}
	}

	/**
	 * Does nothing while the cache is unbound; cacheConnection calls it again once binding
	 * completes.
	 */
	private void updateCacheStatus(String file) {
		// Get cache status from cache service and update display
		if (audioCache != null) {
			CacheItem.CacheStatus status = audioCache.getStatus(file);
			showStatus(status);
		}
	}

	private void applySavedPosition(String file) {
		// Apply saved seek position from cache
		if (audioCache != null) {
			int savedPosition = audioCache.getPosition(file);
			// No saved position, or a saved position of 0, resets the bar and shows "0:00".
			if (savedPosition > 0 && getSeekBar() != null) {
				seekBar.setProgress(savedPosition);
				setCurrentTime(FormatUtils.formatMilliseconds(savedPosition));
			} else {
				resetProgress();
			}
		}
	}

	private void updateGotoMenu() {
		if (gotoCurrentItem != null) {
			boolean wasVisible = gotoCurrentItem.isVisible();
			// Shown only while bound on this playlist with a track loaded, and when the playlist's
			// current track differs from the track shown; the menu is rebuilt only when visibility
			// changes.
			boolean shouldShow = audioService != null && trackIndex != -1 && isPlayingThisPlaylist() && !isCurrentTrack();
			if (wasVisible != shouldShow) {
				gotoCurrentItem.setVisible(shouldShow);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Uses the same rules as onPrepareOptionsMenu but does not consult cacheEnabled, and shows
	 * cancel only for DOWNLOADING, not for QUEUED; the menu is rebuilt only if an item changed.
	 */
	private void updateMenuItems() {
		// Update download/cancel/delete menu options based on cache status using cached references
		boolean menuChanged = false;
		boolean canDownload = false;
		if (audioCache != null && playlist != null) {
			String currentFile = getCurrentFile();
			AudioItem currentItem = playlist.getItem(trackIndex);
			canDownload = currentItem != null && currentItem.isRemote() &&
					!audioCache.isCached(currentFile);

			if (downloadItem != null) {
				boolean shouldShow = canDownload && canStartDownload(currentFile);
				if (downloadItem.isVisible() != shouldShow) {
					downloadItem.setVisible(shouldShow);
					menuChanged = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean shouldShow = canDownload && isDownloading(currentFile);
				if (cancelDownloadItem.isVisible() != shouldShow) {
					cancelDownloadItem.setVisible(shouldShow);
					menuChanged = true;
				}
			}
			if (deleteItem != null) {
				boolean shouldShow = currentItem != null && currentItem.isRemote() && audioCache.isCached(getCurrentFile());
				if (deleteItem.isVisible() != shouldShow) {
					deleteItem.setVisible(shouldShow);
					menuChanged = true;
				}
			}
		} else {
			// Clear download items if no cache or playlist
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
		// One invalidation covers any number of changed items.
		if (menuChanged) {
			supportInvalidateOptionsMenu();
		}
	}
	/**
	 * Null or empty names never match, and with no track loaded getCurrentFile returns an empty
	 * string, so broadcasts cannot count as current then.
	 */
	private boolean isCurrentFile(String filename) {
		return filename != null && filename.length() > 0 && filename.equals(getCurrentFile());
	}

	private void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	private void showStatus(CacheItem.CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// Don't show STOPPED or READY status - just leave blank
			if (status != CacheItem.CacheStatus.STOPPED && status != CacheItem.CacheStatus.READY) {
				// STOPPED and READY leave the label blank; every other status shows its own label.
				statusText.setText(status.getLabel(this));
			} else {
				statusText.setText("");
			}
		}
	}

	/**
	 * Used for free text such as buffering, deleted, error or byte progress, which overrides any
	 * status label until the next update.
	 */
	private void showStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	/**
	 * Looked up lazily because the bar may be needed before any download broadcast has arrived.
	 */
	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns NONE while the cache is unbound, which resolveStatus treats as "use the fallback".
	 */
	private CacheItem.CacheStatus getCacheStatus(String fromUri) {
		if (audioCache != null) {
			return audioCache.getStatus(fromUri);
		}
		return CacheItem.CacheStatus.NONE;
	}

	private boolean isDownloading(String fromUri) {
		if (audioCache == null) {
			return false;
		}
		return audioCache.getStatus(fromUri) == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * A start is refused only for QUEUED, DOWNLOADING, DOWNLOADED and PLAYING; CANCELLED or ERROR,
	 * for example, allow a retry. An unbound cache always refuses.
	 */
	private boolean canStartDownload(String fromUri) {
		if (audioCache == null) {
			return false;
		}
		CacheItem.CacheStatus status = audioCache.getStatus(fromUri);
		return status != CacheItem.CacheStatus.QUEUED &&
				status != CacheItem.CacheStatus.DOWNLOADING &&
				status != CacheItem.CacheStatus.DOWNLOADED &&
				status != CacheItem.CacheStatus.PLAYING;
	}

	/**
	 * Decides whether cancel is offered; an unbound cache never offers it.
	 */
	private boolean isQueuedOrDownloading(String fromUri) {
		if (audioCache == null) {
			return false;
		}
		CacheItem.CacheStatus status = audioCache.getStatus(fromUri);
		return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * The cache status wins unless it is NONE. Example: while playing a downloaded file the label
	 * reads DOWNLOADED; with no cache entry it falls back to PLAYING.
	 */
	private CacheItem.CacheStatus resolveStatus(String file, CacheItem.CacheStatus fallback) {
		CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;
		if (audioCache != null) {
			status = audioCache.getStatus(file);
		}
		if (status == CacheItem.CacheStatus.NONE) {
			status = fallback;
		}
		return status;
	}
	
	/**
	 * Cached after the first lookup; onStop clears it and refreshPlayerUi replaces it on each
	 * call.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Returns 0 when the bar is missing, so play intents then start from the beginning.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * Returns the item's uri, which is the key for all cache lookups; it is empty when no track is
	 * loaded.
	 */
	private String getCurrentFile() {
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					return item.uri; // Return stream URI
			}
		}
		return "";
	}

	/**
	 * True only when the service holds this playlist and sits at the very track shown.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

	/**
	 * Compares only the playlist's own current index with the track shown; it does not check the
	 * service.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * True whenever the service holds this playlist, whichever track it is on.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private void startBlinking() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Skipped while the time view is not yet known, because there is nothing to make visible
	 * again.
	 */
	private void stopBlinking() {
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resets both the bar and the text, so a stopped track shows "0:00".
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Mirrors the STATE_CHANGED handling but reads the service directly. The buttons follow the
	 * service's isPlaying whichever track it plays, and the Playing case redraws the bar through
	 * refreshPlayerUi.
	 */
	private void syncWithService() {
		// Sync local state with actual service state
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());

			AudioService.PlaybackState state = audioService.getState();
			if (state == AudioService.PlaybackState.Playing) {
				refreshPlayerUi();
				stopBlinking();
				showStatus(resolveStatus(getCurrentFile(), CacheItem.CacheStatus.PLAYING));
			} else if (state == AudioService.PlaybackState.Paused) {
				// Blink the current time while paused
				startBlinking();
				showStatus(CacheItem.CacheStatus.PAUSED);
			} else if (state == AudioService.PlaybackState.Stopped) {
				resetProgress();
				stopBlinking();
				showStatus(resolveStatus(getCurrentFile(), CacheItem.CacheStatus.STOPPED));
			} else if (state == AudioService.PlaybackState.Preparing) {
				stopBlinking();
				// Buffering is shown only for remote files that are not cached, since cached files
				// load from storage.
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null && item.isRemote()) {
						// Only show "Buffering..." for remote files that are not cached
						if (audioCache == null || !audioCache.isCached(item.uri)) {
							showStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}

	/**
	 * Updates the seek bar, time texts and play/pause buttons from the service state
	 * and sets up the seek listener.
	 */
	private void refreshPlayerUi() {
		// Always looked up again, so a reference cleared in onStop or left over from an earlier
		// layout is replaced.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			// Check if this is the currently playing track from service
			boolean isCurrentPlayingTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;

			// Service values are used only when the service is prepared and on this exact track;
			// otherwise the saved cache position is shown. Example: a saved 125000 ms puts the bar
			// at 125000 and shows that time formatted.
			if (audioService.isPrepared() && isCurrentPlayingTrack) {
				// Service has loaded this track - use service's player state
				int duration = audioService.getDuration();
				seekBar.setMax(duration);

				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				} else {
					// At position 0 - ensure display shows 0:00
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int total = audioService.getDuration();
				if (total > 0) {
					setTotalTime(FormatUtils.formatMilliseconds(total));
				} else {
					setTotalTime("0:00");
				}

				// Start progress updates if playing
				if (audioService.isPlaying()) {
					// Starts the one-second progress loop; the updater keeps reposting only while
					// playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				// Service hasn't loaded this track yet - read from cache for saved position display
				AudioItem currentItem = playlist != null ? playlist.getItem(trackIndex) : null;
				// With no cache or no item the bar goes to 0, but the time text is left as it was.
				if (audioCache != null && currentItem != null) {
					int savedPosition = audioCache.getPosition(currentItem.uri);
					if (savedPosition > 0) {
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

			// Set up seek listener
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// The fromUser guard keeps programmatic setProgress calls from seeking the
					// service. A drag seeks only the live track, but the position is saved for any
					// track, so applySavedPosition shows it next time.
					if (fromUser && audioService != null) {
						boolean isCurrentPlayingTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						if (isCurrentPlayingTrack) {
							audioService.seekTo(progress);
						}
						setCurrentTime(FormatUtils.formatMilliseconds(progress));

						// Save position to cache for resume functionality
						if (audioCache != null) {
							audioCache.setPosition(getCurrentFile(), progress);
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

			// Pause is shown only when the service is playing and on this exact track; playing
			// another track of the same playlist shows play here.
			updatePlayPauseButtons(audioService.isPlaying() && (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex));
		}
	}

	/**
	 * Taps start the track shown in the stored playback mode.
	 */
	private final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startPlayback(playbackMode);
			getString(R.string.Podcast_1604918452_2de9d2948c_activity_title);
		}
	}

	/**
	 * Taps pause only when the service is on this track; see pausePlayback.
	 */
	private final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * BroadcastReceiver for AudioService events.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// STATE_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR update the screen;
			// NOW_PLAYING_TEXT_CHANGED is received but ignored.
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				// Check if this is for the current playlist AND current track
				String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem broadcastItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// The update applies only for player type 2, with a playlist loaded, an item in
				// the broadcast, the playlist's current index equal to the track shown, and that
				// item equal to the broadcast item. Any other state change resets the screen to a
				// stopped look.
				if (playerType == 2 &&
						playlist != null &&
						broadcastItem != null &&
						playlist.getCurrentIndex() == trackIndex &&
						broadcastItem.isSameAs(playlist.getCurrentItem())) {
					// stateName must be the name of a PlaybackState constant; Enum.valueOf throws
					// for an unknown name or for null.
					AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

					// Update UI based on playback state
					boolean isPlaying = state == AudioService.PlaybackState.Playing;
					updatePlayPauseButtons(isPlaying);

					if (state == AudioService.PlaybackState.Playing) {
						refreshPlayerUi();
						stopBlinking();
						showStatus(resolveStatus(getCurrentFile(), CacheItem.CacheStatus.PLAYING));
					}
					else if (state == AudioService.PlaybackState.Paused) {
						// Blink the current time while paused
						startBlinking();
						showStatus(CacheItem.CacheStatus.PAUSED);
					} else if (state == AudioService.PlaybackState.Stopped) {
						resetProgress();
						stopBlinking();
						showStatus(resolveStatus(getCurrentFile(), CacheItem.CacheStatus.STOPPED));
					} else if (state == AudioService.PlaybackState.Preparing) {
						stopBlinking();
						if (playlist != null) {
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null && item.isRemote()) {
								// Only show "Buffering..." for remote files that are not cached
								if (audioCache == null || !audioCache.isCached(item.uri)) {
									showStatusMessage(getString(R.string.buffering));
								}
							}
						}
						// Preparing returns early, so only the other states reach the goto-menu
						// update below.
						return;
					}
					// The goto menu is refreshed only when playback actually starts.
					if (AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Playing) {
						updateGotoMenu();
					}
				} else {
					// State change not for current track - reset UI
					resetProgress();
					// The screen shows play and stops blinking, so a track playing elsewhere never
					// looks active here.
					updatePlayPauseButtons(false);
					stopBlinking();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Update progress bar with current playback position
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Only update if this is the current track
				if (isCurrentFile(file)) {
					// The broadcast position is drawn and also saved, so a later restart resumes
					// from the last position heard.
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}
					// Save position to cache for resume functionality
					if (audioCache != null) {
						audioCache.setPosition(file, position);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Now playing text is not shown in this layout
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// Update UI when track changes (e.g., from notification)
				int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Another track is loaded only when the service holds this playlist and the new
				// index differs, so broadcasts about other lists do not change the screen.
				if (newTrackIndex != trackIndex && isPlayingThisPlaylist()) {
					loadTrack(newTrackIndex);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Error broadcasts are shown only while bound.
				if (audioService != null) {
					showStatus(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}
	
	/**
	 * BroadcastReceiver for AudioCacheService status updates.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action below first checks that it concerns the current file or the podcast's
			// cache files, and ignores the broadcast otherwise.
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				// Cache file loaded, update menu if it's our file
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Either the shared cache file or this podcast's own file counts, matching the two
				// files cacheConnection hands to the service.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604918452_2de9d2948c_cache.dat"))) {
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				// Update UI when download is starting
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// A download starting can hide download and show cancel, so only the menus are
				// refreshed.
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// Update UI when download completes
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// ALREADY_IN_CACHE is treated like a finished download: the bar is hidden, the
				// menus refreshed and DOWNLOADED shown.
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					hideDownloadProgress();
					updateMenuItems();
					showStatus(CacheItem.CacheStatus.DOWNLOADED);
					
					// Store the new status together with the current playback position, if known
					if (audioCache != null && playlist != null) {
						// The live position is stored along with the status only when the service
						// is on this track; otherwise -1 selects a status-only update and the
						// saved position stays as it is.
						int position = isPlayingCurrentTrack() ? audioService.getPosition() : -1;
						if (position != -1) {
							audioCache.setPositionAndStatus(fromUri, position, CacheItem.CacheStatus.DOWNLOADED);
						} else {
							audioCache.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				// Update UI when file is deleted
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// The deleted message stays for 4500 ms; then the label is recomputed from the
				// service state at that moment, playing or paused first, otherwise the cache
				// status, and the menus are refreshed.
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					// Show deleted status temporarily
					showStatusMessage(context.getString(R.string.status_deleted));
					
					// Revert to normal status after 4.5 seconds
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (audioService != null) {
									if (audioService.isPlaying()) {
										showStatus(CacheItem.CacheStatus.PLAYING);
									} else if (audioService.isPaused()) {
										showStatus(CacheItem.CacheStatus.PAUSED);
									} else {
										if (audioCache != null) {
											showStatus(audioCache.getStatus(getCurrentFile()));
										}
									}
								} else if (audioCache != null) {
									showStatus(audioCache.getStatus(getCurrentFile()));
								}
								updateMenuItems();
							}
						}, 4500);
					}
					
					Toast.makeText(Podcast_1604918452_2de9d2948c_Episode.this,
						context.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				// Update UI when download cancelled
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					showStatus(CacheItem.CacheStatus.CANCELLED);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				// Update UI when download error occurs
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					// A non-empty error message is shown in the error_message format; otherwise
					// the generic ERROR label is shown.
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						showStatusMessage(context.getString(R.string.error_message, errorMessage));
					} else {
						showStatus(CacheItem.CacheStatus.ERROR);
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// Update UI for status change
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (file != null && file.length() > 0 && file.equals(getCurrentFile())) {
					String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (statusName != null) {
						// statusName must be the name of a CacheStatus constant; Enum.valueOf
						// throws otherwise.
						CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusName);
						showStatus(status);
						updateMenuItems();
					}
				}
			}
		}
	}

    /**
     * BroadcastReceiver for FileDownloader events.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Progress, cancel and error broadcasts from the downloader affect the screen only
			// when their uri is the current file; DOWNLOADED is registered but not handled here.
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					// Update download progress UI
					long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

					// With a known total, the label shows both sizes and the bar is updated.
					// Example: 1048576 of 4194304 bytes keeps the bar visible, and reaching
					// 4194304 hides it. With a total of 0 only the downloaded size is shown and
					// the bar is left untouched.
					if (total > 0) {
						String status = context.getString(R.string.downloading_x_of_y_bytesize);
						status = FormatUtils.formatByteRange(context, progress, total, status);
						showStatusMessage(status);

						// ProgressBar takes int values, so both byte counts go through
						// FormatUtils.toIntExact before use.
						int progressValue = FormatUtils.toIntExact(progress);
						int totalValue = FormatUtils.toIntExact(total);
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(totalValue);
							downloadProgress.setProgress(progressValue);
							downloadProgress.setVisibility(progressValue < totalValue ? View.VISIBLE : View.GONE);
						}
					} else {
						String status = context.getString(R.string.downloading_x_bytesize);
						status = FormatUtils.formatByteSize(context, progress, status);
						showStatusMessage(status);
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				// Update UI when download cancelled
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// A cancelled download also hides the progress bar and refreshes the menus, so
				// download becomes available again when canStartDownload allows it.
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					showStatus(CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				// Update UI when download error occurs
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						showStatusMessage(context.getString(R.string.error_message, errorMessage));
					} else {
						showStatus(CacheItem.CacheStatus.ERROR);
					}
					// The bar is hidden on any error so a stalled value is not left on screen.
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}
}
