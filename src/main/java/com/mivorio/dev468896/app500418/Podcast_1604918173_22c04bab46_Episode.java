/*
 * Shows one episode from a playlist and controls its playback and download through two bound
 * services: an audio service that plays tracks, and a cache service that keeps each URI's file,
 * status and saved play position. onStart fetches the playlist from the playlist manager and picks
 * the track from saved state or the TRACK_INDEX intent extra. It then binds both services and
 * registers three local broadcast receivers, and onStop undoes all of this. trackIndex and its URI
 * from getCurrentUrl are the shared key: controls, menus and receivers compare the service's
 * playlist and index, or a broadcast's URI, against them before they touch the UI. The seek bar
 * follows the live player while the service is on this track and otherwise shows the cache's
 * stored position; user seeks and position broadcasts are written back to the cache.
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

public class Podcast_1604918173_22c04bab46_Episode extends MivorioActivity {
	/**
	 * Static, so shared by every instance; when false, onPrepareOptionsMenu hides the download,
	 * cancel and delete items and the context menu leaves out its two download entries.
	 */
	private static boolean downloadsAllowed = true;
	/**
	 * Static helper that isAdEnabled asks, with the key "none", whether ads are on for this
	 * screen.
	 */
	private static MivorioActivity.AdHelper accessChecker = new MivorioActivity.AdHelper();

	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();

	/**
	 * -1 means not looked up yet; onCreate fills it from the activity class list, and loadTrack
	 * passes it to ActivityUtils.getActivityTitle.
	 */
	int analyticsId = -1;
	/**
	 * Playlist index of the episode on screen, or -1 before one is loaded; loadTrack sets it only
	 * after the item is found, onCreate restores it from the "Track" key, and onSaveInstanceState
	 * writes it back there.
	 */
	private int trackIndex = -1;
	private boolean shareEnabled = true;
	/**
	 * Mode used by the play button and context item 15; onStart overwrites it with the user's
	 * preference on every start.
	 */
	private PlayerType playerMode = PlayerType.STREAM;

	private Playlist playlist;

	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Connected turns true only once onServiceConnected gets a live service. Bind-requested is set
	 * before bindService, so a second onStart does not bind again while the connection is pending.
	 * onStop unbinds if either flag is set.
	 */
	private boolean audioServiceConnected;
	private boolean audioBindRequested;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;

	private FileDownloaderReceiver fileDownloaderReceiver;
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Same pair for the cache service; onStop unbinds it only once connected, and clears both
	 * flags then.
	 */
	private boolean cacheServiceConnected;
	private boolean cacheBindRequested;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * Flipped on every blink tick so the current-time text alternates between visible and
	 * invisible.
	 */
	private boolean blinkVisible;
	private TextView statusText;
	private TextView totalTimeText;
	private TextView currentTimeText;
	private SeekBar seekBar;
	private int headerColor;
	/**
	 * Color for the play and pause icons and the header texts; applyTheme replaces it with the
	 * toolbar theme's text color or with a header text color passed in.
	 */
	private int tintColor = -536870913;
	private MenuItem goToCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ProgressBar downloadProgressBar;

	/**
	 * Handler made when the activity is constructed, so it posts to that thread's looper; it
	 * delays the status refresh that follows a delete broadcast.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Resolves the service through the WeakBinder's reference, which can be cleared, then
	 * reconciles this screen's playlist with the one the service holds.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// A cleared reference yields null, and the method returns with audioServiceConnected
			// still false.
			audioService = (AudioService)((WeakBinder)binder).reference.get();
			if (audioService == null)
				return;
			audioServiceConnected = true;
			setupSeekBar();
			
			if (playlist != null) {
				// Hand this playlist to the service unless it already has it or is busy with another one
				Playlist servicePlaylist = audioService.getPlaylist();
				// An empty service gets our playlist; the same playlist is adopted from the
				// service; a busy service keeps its own; an idle service with another playlist
				// gets ours.
				if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
					audioService.setPlaylist(playlist);
					// 2 is the player type this screen stamps on its PLAY and START intents and
					// looks for in STATE_CHANGED broadcasts and on connect.
					audioService.playerType = 2;
				} else if (playlist.isSamePlaylist(servicePlaylist)) {
					// Taking the service's instance means this screen and the service then work on
					// one Playlist object, so getCurrentIndex here reads the index the service
					// moves.
					playlist = servicePlaylist;
				} else if ((servicePlaylist.state == AudioService.PlaybackState.Preparing) || (servicePlaylist.state == AudioService.PlaybackState.Playing) || (servicePlaylist.state == AudioService.PlaybackState.Paused)) {
					// Leave the playlist that the service is busy with
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				// Menu visibility depends on the service, so the options menu is rebuilt now that
				// it is bound.
				supportInvalidateOptionsMenu();

				if ((audioService != null) && (playlist.getCurrentIndex() == trackIndex)) {
					// A player paused on the shown track stops the blinking so the current time
					// holds still.
					if (audioService.state == AudioService.PlaybackState.Paused) {
						AudioItem audioItem = playlist.getCurrentItem();
						if ((audioItem != null) && (audioItem.isSameAs(audioService.getCurrentItem()))) {
							stopBlinking();
						}
					}
				}
			} else {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null) {
					// With no playlist of its own, the screen adopts the service's only when it
					// was set by this player type and names this activity class, then shows its
					// current track.
					if ((servicePlaylist.size() > 0) && (audioService.getPlayerType() == 2)) {
						// If this activity is linked to the current playlist, activate it
						String className2 = getClass().getName();
						if ((className2.equals(servicePlaylist.activityClassName)) || (className2.contains(servicePlaylist.activityName))) {
							playlist = servicePlaylist;
							loadTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		// Called when the service's process goes away; bind-requested stays set, so onStart does
		// not bind again, and onStop still unbinds.
		public void onServiceDisconnected(ComponentName className) {
			audioServiceConnected = false;
			audioService = null;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// cacheServiceConnected is set even when the weak reference was cleared, in which case
			// audioCacheService stays null and the rest is skipped.
			audioCacheService = (AudioCacheService)((WeakBinder)binder).reference.get();
			cacheServiceConnected = true;
			if (audioCacheService != null) {
				// Switches the cache service to this screen's own cache file after asking it to
				// merge and delete the shared one; onStart repeats the same pair when the
				// connection is already in place.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604918173_22c04bab46_cache.dat");
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						refreshCacheStatus(audioItem.uri);

						// While the player is on this track the bar follows the live position
						// through setupSeekBar, so the stored cache position is applied only
						// otherwise.
						boolean servicePlayingThis = ((audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex));
						if (!servicePlayingThis)
							updateProgressFromCache(audioItem.uri);
					}

					updateMenuItems();
				}
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			cacheServiceConnected = false;
			audioCacheService = null;
		}
	};

	/**
	 * Each tick flips the current-time text's visibility; BlinkTimer sets the pace, and the
	 * playback state handlers start and stop it.
	 */
	private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
		public void run() {
			if (currentTimeText != null) {
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Prefers any cache status other than NONE and falls back to defaultStatus; a DOWNLOADED file
	 * that starts playing keeps showing DOWNLOADED, while a file unknown to the cache shows
	 * PLAYING.
	 */
	private CacheStatus resolveCacheStatus(String fileName, CacheStatus defaultStatus) {
		CacheStatus status = CacheStatus.NONE;
		if (audioCacheService != null)
			status = audioCacheService.getStatus(fileName);
		if (status != CacheStatus.NONE)
			return status;
		return defaultStatus;
	}

	/**
	 * Starts the service so it keeps running apart from the binding, then binds only if not yet
	 * connected; an existing connection just resyncs the seek bar.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if (!audioServiceConnected) {
			audioBindRequested = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}		
	}

	/**
	 * The bar is looked up again because onStop clears the field; the time text is reset even when
	 * no bar is found.
	 */
	private void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	/**
	 * Syncs the bar, time texts and play/pause buttons with the service. The live position and
	 * duration are used only when the player is prepared and on this very track; otherwise the
	 * cache's stored position for this episode is shown. Returns with nothing changed if the bar
	 * or the service is missing.
	 */
	private void setupSeekBar() {
		// Always re-read, since onStop sets the field to null.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if ((seekBar == null) || (audioService == null))
			return;

		boolean currentTrackIsPlaying = ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex));

		if (audioService.isPrepared() && currentTrackIsPlaying) {
			// Max is in milliseconds, the same unit as getPosition and seekTo.
			seekBar.setMax(audioService.getDuration());
			int seekPos = audioService.getPosition();
			if (seekPos > 0) {
				seekBar.setProgress(seekPos);
				setCurrentTimeText(FormatUtils.formatMilliseconds(seekPos));
			} else {
				seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}
			int duration = audioService.getDuration();
			setTotalTimeText(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");

			// Starts the once-a-second refresh; progressUpdater posts itself again for as long as
			// the player keeps playing.
			if (audioService.isPlaying())
				seekBar.postDelayed(progressUpdater, 1000);
		} else {
			// If this track is cached, sync the seekbar status with the cache playposition
			AudioItem audioItem = ((playlist != null) ? playlist.getItem(trackIndex) : null);
			// With no cache service or item, only the bar is zeroed and the time text keeps
			// whatever it held.
			if ((audioCacheService != null) && (audioItem != null)) {
				int cachePosition = audioCacheService.getPosition(audioItem.uri);
				if (cachePosition > 0) {
					seekBar.setProgress(cachePosition);
					setCurrentTimeText(FormatUtils.formatMilliseconds(cachePosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			} else {
				seekBar.setProgress(0);
			}
		}

		// A new listener is installed on every call and replaces the old one.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// setProgress calls from code report fromUser false, so position updates from the
				// service never loop back into seekTo.
				if ((fromUser) && (audioService != null)) {
					boolean playerIsPlayingThisTrack = (((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))) && (audioService.currentIndex == trackIndex));
					// Dragging while another track plays only moves this bar and stores the
					// position, which startPlayback later sends as SEEK_TO.
					if ((playerIsPlayingThisTrack))
						audioService.seekTo(progress);
					setCurrentTimeText(FormatUtils.formatMilliseconds(progress));

					// Save cached playposition
					if (audioCacheService != null) {
						audioCacheService.setPosition(getCurrentUrl(), progress);
					}
				}
			}
		});

		// Pause shows only when the service is playing and is on this track.
		setPlayingState((audioService.isPlaying()) && (currentTrackIsPlaying));
	}

	/**
	 * Shows exactly one of play or pause, and points a tap anywhere on the buttons container at
	 * the matching action. Each view is looked up on first need.
	 */
	private void setPlayingState(boolean isPlaying) {
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);

		if (buttonsView != null)
			buttonsView.setOnClickListener((isPlaying) ? pauseListener : playListener);
		if (playButton != null)
			playButton.setVisibility((isPlaying) ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility((!isPlaying) ? View.GONE : View.VISIBLE);
	}

	private void updateStatusText(CacheStatus status) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);

		if (statusText != null) {
			// STOPPED and READY blank the status line; every other status shows its own label.
			if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY))
				statusText.setText("");
			else
				statusText.setText(status.getLabel(this));
		}
	}

	/**
	 * A positive stored position moves the bar there. A 0 puts the bar back at 0:00.
	 */
	private void updateProgressFromCache(String fileName) {
		if (audioCacheService == null)
			return;

		int cachePosition = audioCacheService.getPosition(fileName);
		// A missing bar also goes to resetSeekBar, which still zeroes the time text.
		if ((cachePosition > 0) && (getSeekBar() != null)) {
			seekBar.setProgress(cachePosition);
			setCurrentTimeText(FormatUtils.formatMilliseconds(cachePosition));
		} else {
			resetSeekBar();
		}
	}

	/**
	 * Lazy lookup, so callers can test the result for null and then use the field directly.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * Runs before onStart, where the playlist is fetched and the services are bound; here the
	 * controls are inflated, wired to click and context-menu handlers, and the saved track index
	 * is restored.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604918173_22c04bab46_activity_title);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {			
			stub.setLayoutResource(R.layout.episode_controls);
			// NO_ID keeps the inflated layout's own root id instead of giving it the stub's id.
			stub.setInflatedId(View.NO_ID);
			View taskBarView = stub.inflate();
			if (taskBarView == null)
				stub.setVisibility(View.GONE);
		}

		// Play, pause and their container each get a long-press context menu as well as a click
		// action.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			registerForContextMenu(buttonsView);

		// Looked up once per instance.
		if (analyticsId == -1)
			analyticsId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604918173_22c04bab46");

		if (savedInstanceState != null) {
			// The restored index stays in trackIndex; onStart loads it once the playlist has been
			// fetched.
			trackIndex = savedInstanceState.getInt("Track");
			if ((playlist != null) && (trackIndex != -1)) {
				loadTrack(trackIndex);
			}
		}

		if ((playlist != null) && (trackIndex == -1)) {		
			Intent intent = getIntent();
			if (intent != null) {
				int currentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604918173_22c04bab46_PlaylistManager.getCurrentPlaylist();
				loadTrack(currentTrackIndex);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// Hardware volume keys change the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 tells applyTheme to take the tint from the toolbar theme.
		applyTheme(-1);
	}

	/**
	 * A background of -1 keeps the current header colors; the text color goes on to applyTheme,
	 * where -1 again means the theme's own color.
	 */
	@Override
	protected final void applyColors(int headerBackgroundColor, int headerTextColor) {
		if (headerBackgroundColor != -1) {
			headerColor = headerBackgroundColor;
			LinearLayout taskBarLayout = (LinearLayout)findViewById(com.mivorio.dev468896.app500418.R.id.music_controls);
			if (taskBarLayout != null)
				taskBarLayout.setBackgroundColor(headerColor);
			taskBarLayout = (LinearLayout)findViewById(com.mivorio.dev468896.app500418.R.id.episode_header);
			if (taskBarLayout != null)
				taskBarLayout.setBackgroundColor(headerColor);
		}

		applyTheme(headerTextColor);
	}

	/**
	 * Resolves tintColor and applies it to the icons and the five header texts. If the toolbar
	 * theme attribute is absent, the previous tintColor is kept.
	 */
	private void applyTheme(int headerTextColor) {
		if (headerTextColor == -1) {
			int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarThemeId != 0) {
				headerTextColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
				tintColor = headerTextColor;
			}
		} else {
			tintColor = headerTextColor;
		}

		// SRC_IN keeps each icon's shape but paints all of it in the tint.
		ImageView imageView = (ImageView)findViewById(R.id.play);
		if (imageView != null)
			imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		imageView = (ImageView)findViewById(R.id.pause);
		if (imageView != null)
			imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

		TextView tv = (TextView)findViewById(R.id.time_current);
		if (tv != null)
			tv.setTextColor(tintColor);
		tv = (TextView)findViewById(R.id.status_text);
		if (tv != null)
			tv.setTextColor(tintColor);
		tv = (TextView)findViewById(R.id.time_total);
		if (tv != null)
			tv.setTextColor(tintColor);
		tv = (TextView)findViewById(R.id.track_text);
		if (tv != null)
			tv.setTextColor(tintColor);
		tv = (TextView)findViewById(R.id.date_text);
		if (tv != null)
			tv.setTextColor(tintColor);
	}

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604918173_22c04bab46_activity_title);
	}

	/**
	 * Ad visibility comes from the static helper, not from this instance.
	 */
	@Override
	protected final boolean isAdEnabled() {
		return accessChecker.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * finish() runs before the base handler so this screen closes on back whatever the base class
	 * does.
	 */
	public void onBackPressed() {
		finish();

		super.onBackPressed();
	}

	/**
	 * Reuses this instance for a new launch: it takes the manager's current playlist if there is
	 * one and shows TRACK_INDEX; without that extra the shown track stays.
	 */
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist currentPlaylist = Podcast_1604918173_22c04bab46_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				playlist = currentPlaylist;
			}
			int currentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (currentTrackIndex != -1) {
				loadTrack(currentTrackIndex);
			}
		}
	}

	/**
	 * Keeps the items whose visibility later updates change directly; share is pinned to the
	 * action bar with an icon, or removed when sharing is off.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {	    
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {			
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Finished by the base class's createOptionsMenu with the same inflater.
		return super.createOptionsMenu(inflater, menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Jumps the screen to the service's current track; -1 means the playlist has none.
		case R.id.goto_current_track:
			if (playlist != null) {
				int currentTrackIndex = playlist.getCurrentIndex();
				if (currentTrackIndex != -1) {
					loadTrack(currentTrackIndex);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			return true;
		case R.id.download:
			// With no bound cache the request goes out as an intent, so it still works before
			// binding completes; AUTOPLAY false asks for download only.
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false);
			} else {
				Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);				
				startService(intent);
			}
			return true;
		// Cancelling needs the bound cache; without it the item does nothing.
		case R.id.cancel_download: 
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			return true;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentUrl());
			} else {
				Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			return true;
		case R.id.rewind:
			// Acts only when the service holds this playlist. It rewinds the service's current
			// track, which may not be the one shown, so the bar is reset only when they match.
			if (isServicePlayingPlaylist()) {
				audioService.seekTo(0);
				if ((audioCacheService != null) && (playlist != null)) {
					AudioItem audioItem = playlist.getCurrentItem();
					if (audioItem != null) {
						audioCacheService.setPosition(audioItem.uri, 0);
					}
				}			
				if (getSeekBar() != null) {
					if (isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
			}
			return true;			
		case R.id.preferences:
			Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
			startActivity(preferencesIntent);
			return true;
		case R.id.stop:
			// STOP is sent only when the service holds this playlist, so another screen's playback
			// is left alone.
			if (isServicePlayingPlaylist()) {
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		// Builds the share text from the shown item, keeping only its non-empty parts. For title
		// T, artist A, an empty album and a date that parses, it is "T (A, " plus the abbreviated
		// date, then ") " and the URI. When the date is the only part and does not parse, "T () "
		// is left before the URI.
		case R.id.share:
			Intent shareMenuIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareMenuIntent.setType("text/plain");
			String title = getTitle().toString();
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					title = audioItem.title;

					String episodeDetails = audioItem.artist;
					String episodeSubTitle = audioItem.album;
					String episodePubDate = audioItem.date;
					boolean hasDetails = ((episodeDetails != null) && (episodeDetails.length() > 0));
					boolean hasSubTitle = ((episodeSubTitle != null) && (episodeSubTitle.length() > 0));
					boolean hasPubDate = ((episodePubDate != null) && (episodePubDate.length() > 0));
					if (hasDetails || hasSubTitle || hasPubDate) {
						title = title + " (";
						if (hasDetails) {
							title = title + episodeDetails;
							if (hasSubTitle) {
								title = title + ", " + episodeSubTitle;
							}
							if (hasPubDate) {
								Date date = DateParser.parse(episodePubDate);
								if (date != null) {
									title = title + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						} else if (hasSubTitle) {
							title = title + episodeSubTitle;
							if (hasPubDate) {
								Date date = DateParser.parse(episodePubDate);
								if (date != null) {
									title = title + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						} else if (hasPubDate) {
							Date date = DateParser.parse(episodePubDate);
							if (date != null) {
								title = title + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						title = title + ")";
					}
					title = title + " ";
					title = title + audioItem.uri;
				} else {
					// A missing item shares an empty title; with no playlist the activity title is
					// used.
					title = "";
				}
			}
			// The built text is placed into the listening_to string.
			shareMenuIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, title));				
			startActivity(shareMenuIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Go to current track shows only when the service holds this playlist and its current track
	 * differs from the shown one. Download shows for an uncached remote item the cache can fetch,
	 * cancel shows for one queued or downloading, and delete shows for a cached remote item.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (goToCurrentTrackItem != null) {
			if ((playlist != null) && (audioService != null)) {
				boolean isServicePlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				goToCurrentTrackItem.setVisible((isServicePlayingPlaylist) && (currentTrackIndex != -1) && (currentTrackIndex != trackIndex));
			} else {
				goToCurrentTrackItem.setVisible(false);
			}
		}

		// Without downloads allowed, a bound cache and a playlist, all three cache items are
		// hidden.
		if ((downloadsAllowed) && (audioCacheService != null) && (playlist != null)) {
			String fileName = getCurrentUrl();
			AudioItem audioItem = playlist.getItem(trackIndex);
			boolean canBeCached = (audioItem != null) && (audioItem.isRemote()) && (!audioCacheService.isCached(fileName));

			if (downloadItem != null)
				downloadItem.setVisible((canBeCached) && (canDownload(fileName)));
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible((canBeCached) && (isQueued(fileName)));
			if (deleteItem != null)
				deleteItem.setVisible((audioItem != null) && (audioItem.isRemote()) && (audioCacheService.isCached(getCurrentUrl())));
		} else {
			if (downloadItem != null)
				downloadItem.setVisible(false);
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if (deleteItem != null)
				deleteItem.setVisible(false);			
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Builds the long-press menu from cache and player state using the fixed ids 11 to 19 that
	 * onContextItemSelected switches on; addMenuItemIfAbsent stops an id being added twice.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null)
			return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Without the cache service or a playlist the menu has only its header.
		if ((audioCacheService == null) || (playlist == null))
			return;

		AudioItem audioItem = playlist.getItem(trackIndex);
		boolean canBeCached = (audioItem != null) && (audioItem.isRemote()) && (!audioCacheService.isCached(getCurrentUrl()));

		// An uncached remote item offers download with and without autoplay, cancel, stream, and
		// pause or stop while the player is on this track.
		if (canBeCached) {
			if ((downloadsAllowed) && (canDownload(getCurrentUrl()))) {
				addMenuItemIfAbsent(menu, 11, R.string.audio_context_menu_download_and_play);			
				addMenuItemIfAbsent(menu, 12, R.string.audio_context_menu_download);
			}
			if (isQueued(getCurrentUrl())) {
				addMenuItemIfAbsent(menu, 13, R.string.audio_context_menu_cancel_download);
			}
			if (canStream(getCurrentUrl()))
				addMenuItemIfAbsent(menu, 14, R.string.audio_context_menu_stream);
			if ((isPlayingCurrentTrack()) && (audioService.isPlaying()))
				addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
			if (isPlayingCurrentTrack() && ((audioService.isPlaying()) || (audioService.isPaused())))
				addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
		} else if (audioService == null) {
			if ((!isPlayingCurrentTrack()) || (!audioService.isPlaying()))
				addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
		} else {
			// For a cached or non-remote item with a bound player, play is offered unless this
			// track is already playing.
			if ((!isPlayingCurrentTrack()) || (!audioService.isPlaying()))
				addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
			if ((isPlayingCurrentTrack()) && (audioService.isPlaying()))
				addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
			if (isPlayingCurrentTrack() && ((audioService.isPlaying()) || (audioService.isPaused())))
				addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
		}
		// Rewind is offered once the bar has moved past 0.
		if ((seekBar != null) && (seekBar.getProgress() > 0))
			addMenuItemIfAbsent(menu, 18, R.string.audio_context_menu_rewind);
		// Delete depends only on the file being cached.
		if (audioCacheService.isCached(getCurrentUrl())) {
			addMenuItemIfAbsent(menu, 19, R.string.audio_context_menu_delete);			
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Download then play: the PendingIntent goes to the cache so this track can be played when
		// the download ends. Each request takes a fresh code from RequestCodes.next, which keeps
		// PendingIntents for different requests distinct.
		case 11:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					int pendingIntentRequestCode = RequestCodes.next();
					PendingIntent autoPlayIntent = Podcast_1604918173_22c04bab46.createPendingPlay(this, playlist, trackIndex, audioItem.title, pendingIntentRequestCode);
					if (audioCacheService != null) {
						audioCacheService.download(getCurrentUrl(), false, true, autoPlayIntent);
					} else {
						Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
						startService(intent);
					}
					getString(R.string.Podcast_1604918173_22c04bab46_activity_title);
				}
			}
			return true;
		case 12:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false);
			} else {
				Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case 13:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			return true;
		case 14:
			// Streams whatever mode the user prefers.
			startPlayback(PlayerType.STREAM);

			getString(R.string.Podcast_1604918173_22c04bab46_activity_title);
			return true;
		case 15:
			// Plays in the user's preferred mode.
			startPlayback(playerMode);

			getString(R.string.Podcast_1604918173_22c04bab46_activity_title);
			return true;
		case 16:
			// Pause is sent only while the player is on the shown track.
			if (isPlayingCurrentTrack()) {
				pausePlayback();
			}
			return true;
		case 17:
			if (isServicePlayingPlaylist()) {
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		// Same rewind as the options menu: the service's current track goes back to 0, and the bar
		// is reset only if that track is the one shown.
		case 18:
			if (isServicePlayingPlaylist()) {
				audioService.seekTo(0);
				if ((audioCacheService != null) && (playlist != null)) {
					AudioItem audioItem = playlist.getCurrentItem();
					if (audioItem != null) {
						audioCacheService.setPosition(audioItem.uri, 0);
					}
				}
				if (getSeekBar() != null) {
					if (isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
			}
			return true;
		case 19:
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentUrl());
			} else {
				Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Adds the item in group 0 with order 0 only when the id is not already present.
	 */
	private static void addMenuItemIfAbsent(ContextMenu menu, int id, int title) {
		if (menu.findItem(id) == null)
			menu.add(0, id, 0, title);
	}

	/**
	 * Fetches the playlist on first start, reloads the shown or requested track, reads the player
	 * preference, binds both services, registers receivers for player, downloader and cache
	 * broadcasts, and syncs the seek bar. Each step is guarded, so a start after onStop redoes
	 * exactly what onStop removed.
	 */
	public void onStart() {
		super.onStart();

		if (playlist == null)
			playlist = Podcast_1604918173_22c04bab46_PlaylistManager.getCurrentPlaylist();
		if (playlist != null) {		
			int currentTrackIndex;
			// An index already shown or restored wins over the intent's TRACK_INDEX.
			if (trackIndex != -1) {
				currentTrackIndex = trackIndex;
				loadTrack(currentTrackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					currentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (currentTrackIndex != -1) {
						loadTrack(currentTrackIndex);
					}
				}
			}
		}

		// Get desired player mode
		playerMode = PodcastPreferences.getPlayerType(this);

		// Binds without starting, so opening the screen does not start playback; startAudioService
		// starts the service once the user plays.
		if ((!audioServiceConnected) && (!audioBindRequested)) {
			audioBindRequested = true;

			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		if ((!cacheServiceConnected) && (!cacheBindRequested)) {
			cacheBindRequested = true;

			// The cache service is started as well as bound, so it keeps running after onStop
			// unbinds; BIND_IMPORTANT raises its priority while this screen is bound.
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);

			bindService(intent, cacheServiceConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
		} else if ((cacheServiceConnected) && (audioCacheService != null)) {
			// On a repeat start with the connection still live, the cache file is switched again,
			// as onServiceConnected would do.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604918173_22c04bab46_cache.dat");
		}

		// Setup to receive messages from the AudioService
		if (audioServiceReceiver == null) {
			// Local broadcasts stay inside the app; this receiver takes the five player actions.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
		}

		// Setup to receive messages from the FileDownloader
		if (fileDownloaderReceiver == null) {
			// Downloader actions; its DOWNLOADED action is registered but the receiver has no
			// branch for it.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null)
				localBroadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
		}

		// Setup to receive messages from the AudioCache 
		if (audioCacheReceiver == null) {
			// Cache actions; completion is handled here rather than in the downloader receiver.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null)
				localBroadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
		}

		// Runs last so the bar sees the loaded track; on a fresh bind the service is still null
		// here, and onServiceConnected calls it again once bound.
		setupSeekBar();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Read back in onCreate when the activity is recreated.
		savedInstanceState.putInt("Track", trackIndex);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Undoes onStart: hands the cache service to release, unbinds both services, unregisters the
	 * three receivers, and drops the cached bar and status views so they are looked up again.
	 */
	public void onStop() {
		super.onStop();

		// Called before unbinding while the field still holds the service; it is null if the
		// connection never resolved.
		AudioCacheService.release(this, audioCacheService);

		if (audioServiceConnected || audioBindRequested) {
			unbindService(audioConnection);
			audioServiceConnected = false;
			audioBindRequested = false;
			audioService = null;
		}
		if (cacheServiceConnected) {
			unbindService(cacheServiceConnection);
			cacheServiceConnected = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// With seekBar null, a pending progressUpdater run returns without posting again.
		statusText = null;
		seekBar = null;
	}

	/**
	 * The blink timer lives beyond onStop and is stopped only here.
	 */
	public void onDestroy() {
		if (blinkTask != null)
			blinkTask.stop();
		super.onDestroy();
	}

	/**
	 * True when the service holds this same playlist, whatever track it is on.
	 */
	private boolean isServicePlayingPlaylist() {
		return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));
	}

	/**
	 * True when the playlist's current index is the shown track.
	 */
	private boolean isPlaylistAtTrack() {
		return ((playlist != null) && (playlist.getCurrentIndex() == trackIndex));
	}

	/**
	 * Same playlist and the service's index equals the shown track; playback state is not checked,
	 * so a paused or stopped player also matches.
	 */
	private boolean isPlayingCurrentTrack() {
		return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex));
	}

	/**
	 * False when unbound; otherwise true unless the file is streaming, downloading, downloaded,
	 * playing or paused.
	 */
	private boolean canStream(String fileName) {
		if (audioCacheService == null)
			return false;
		CacheStatus status = audioCacheService.getStatus(fileName);
		return ((status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING) && (status != CacheStatus.PAUSED));		
	}

	/**
	 * False when unbound; otherwise true unless the file is queued, downloading, downloaded or
	 * playing.
	 */
	private boolean canDownload(String fileName) {
		if (audioCacheService == null)
			return false;
		CacheStatus status = audioCacheService.getStatus(fileName);
		return ((status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING));
	}

	private boolean isDownloading(String fileName) {
		if (audioCacheService == null)
			return false;
		CacheStatus status = audioCacheService.getStatus(fileName);
		return (status == CacheStatus.DOWNLOADING);
	}

	/**
	 * Counts a running download as well as a queued one.
	 */
	private boolean isQueued(String fileName) {
		if (audioCacheService == null)
			return false;
		CacheStatus status = audioCacheService.getStatus(fileName);
		return ((status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING)); 
	}

	/**
	 * NONE stands in for every status while the cache is unbound.
	 */
	private CacheStatus getItemCacheStatus(String fileName) {
		if (audioCacheService != null)
			return audioCacheService.getStatus(fileName);
		return CacheStatus.NONE;
	}

	private class PauseClickListener implements View.OnClickListener {
		public void onClick(View v) {
			pausePlayback();
		}
	}

	private class PlayClickListener implements View.OnClickListener {
		public void onClick(View v) {
			startPlayback(playerMode);

			getString(R.string.Podcast_1604918173_22c04bab46_activity_title);
		}
	}

	/**
	 * Picks a route for the shown track: a local file or asset plays directly, a cached remote
	 * file plays from the cache, STREAM mode streams, and otherwise the file is downloaded with
	 * autoplay. Live streams and other non-remote items do nothing. Every play route stores the
	 * bar position in the cache and sends it as SEEK_TO, so playback resumes where the bar shows.
	 */
	private void startPlayback(PlayerType mode) {
		if ((playlist == null) || (!playlist.isValidIndex(trackIndex)))
			return;

		// The service gets this playlist and autoplay before the PLAY intent arrives, so
		// TRACK_INDEX refers to this playlist.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}

		AudioItem audioItem = playlist.getItem(trackIndex);
		if (audioItem == null)
			return;

		// Local items skip the cache check and need no bound cache service.
		if ((audioItem.isLocalFile()) || (audioItem.isAsset())) {
			// Local items are played directly
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int seekPosition = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			if (audioCacheService != null)
				audioCacheService.setPosition(audioItem.uri, seekPosition);
			updateStatusText(CacheStatus.PLAYING);
			startAudioService(intent);
			return;
		}

		if ((audioItem.isLiveStream()) || (!audioItem.isRemote()))
			return;

		// The remote routes need the bound cache; without it the user is told and nothing starts.
		if (audioCacheService == null) {
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			return;
		}

		if (audioCacheService.isCached(audioItem.uri)) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int seekPosition = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			audioCacheService.setPosition(audioItem.uri, seekPosition);
			// Shows STREAMING only when the player is already streaming this track, else PLAYING.
			updateStatusText(((audioService != null) && (isCurrentTrack(audioService.getCurrentItem().uri)) && (audioService.isStreaming())) ? CacheStatus.STREAMING : CacheStatus.PLAYING);
			startAudioService(intent);
			return;
		}

		if (mode == PlayerType.STREAM) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int seekPosition = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			audioCacheService.setPosition(audioItem.uri, seekPosition);
			// Shows PLAYING only when the player is already playing this track from a local file,
			// else STREAMING.
			updateStatusText(((audioService != null) && (isCurrentTrack(audioService.getCurrentItem().uri)) && (audioService.isPlayingLocalFile())) ? CacheStatus.PLAYING : CacheStatus.STREAMING);
			startAudioService(intent);
			return;
		}

		// Otherwise download the file first and play it when done
		if (canDownload(audioItem.uri)) {
			String url = audioItem.uri;
			if ((url != null) && (url.length() > 0)) {
				// The start position is stored first so playback after the download resumes from
				// the bar.
				if (StorageUtils.isStorageAvailable()) {
					audioCacheService.setPosition(audioItem.uri, getSeekPosition());
					// The second argument is true here, while the download-only requests pass
					// false; a false return means the download could not start.
					if (!audioCacheService.download(url, true))
						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Pauses only when the service is on this track; the cache entry is marked PAUSED and PAUSE
	 * goes out through startService.
	 */
	private void pausePlayback() {
		if ((audioService != null) && (playlist != null) && ((playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex))) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
			}

			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	/**
	 * Bar progress in milliseconds, or 0 when there is no bar.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null)
			return seekBar.getProgress();
		return 0;
	}

	/**
	 * URI of the shown item, or empty without a playlist or item; the receivers require a
	 * non-empty URI, so an empty one never matches a broadcast.
	 */
	private String getCurrentUrl() {
		if (playlist != null) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			return (audioItem != null) ? audioItem.uri : "";
		} else {
			return "";
		}
	}

	/**
	 * Changes visibility and rebuilds the menu only when the value actually flips, so repeated
	 * state broadcasts do not rebuild it each time.
	 */
	private void updateGoToTrackItem() {
		if (goToCurrentTrackItem != null) {
			boolean menuIsVisible = goToCurrentTrackItem.isVisible();
			boolean showMenu = ((audioService != null) && (trackIndex != -1) && (isServicePlayingPlaylist()) && (!isPlaylistAtTrack()));
			if (menuIsVisible != showMenu) {
				goToCurrentTrackItem.setVisible(showMenu);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Same visibility rules as onPrepareOptionsMenu, except that cancel follows isDownloading; the
	 * options menu is rebuilt once at the end, and only if an item changed.
	 */
	private void updateMenuItems() {
		boolean invalidateMenu = false;
		// Without the cache or a playlist every visible cache item is hidden.
		if ((audioCacheService == null) || (playlist == null)) {
			if ((downloadItem != null) && (downloadItem.isVisible())) {
				downloadItem.setVisible(false);
				invalidateMenu = true;
			}
			if ((cancelDownloadItem != null) && (cancelDownloadItem.isVisible())) {
				cancelDownloadItem.setVisible(false);
				invalidateMenu = true;
			}
			if ((deleteItem != null) && (deleteItem.isVisible())) {
				deleteItem.setVisible(false);
				invalidateMenu = true;
			}
		} else {
			String fileName = getCurrentUrl();
			AudioItem audioItem = playlist.getItem(trackIndex);
			boolean canBeCached = (audioItem != null) && (audioItem.isRemote()) && (!audioCacheService.isCached(fileName));

			if (downloadItem != null) {
				boolean isCurrentlyVisible = downloadItem.isVisible();
				boolean mustBeVisible = (canBeCached) && canDownload(fileName);
				if (isCurrentlyVisible != mustBeVisible) {
					invalidateMenu = true;
					downloadItem.setVisible(mustBeVisible);
				}
			}

			if (cancelDownloadItem != null) {
				boolean isCurrentlyVisible = cancelDownloadItem.isVisible();
				boolean mustBeVisible = (canBeCached) && isDownloading(fileName);
				if (isCurrentlyVisible != mustBeVisible) {
					invalidateMenu = true;
					cancelDownloadItem.setVisible(mustBeVisible);
				}
			}

			if (deleteItem != null) {
				boolean isCurrentlyVisible = deleteItem.isVisible();
				boolean mustBeVisible = (audioItem != null) && (audioItem.isRemote()) && (audioCacheService.isCached(getCurrentUrl()));
				if (isCurrentlyVisible != mustBeVisible) {
					invalidateMenu = true;
					deleteItem.setVisible(mustBeVisible);
				}
			}
		}
		if (invalidateMenu)
			supportInvalidateOptionsMenu();
	}

	private void hideDownloadProgress() {
		if (downloadProgressBar == null)
			downloadProgressBar = (ProgressBar)findViewById(R.id.download_progress);

		if (downloadProgressBar != null) {
			downloadProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Player broadcasts: a state change redraws buttons, blinking and status for the shown track;
	 * a position change moves the bar and stores the position; a track change follows the player
	 * to its new track; an error shows ERROR.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		public AudioServiceReceiver() {
			super();
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				// Shadows the field of the same name and is only compared with 2.
				int playerMode = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem audioItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// Update the UI only when the state belongs to this player and the track shown here
				if ((playerMode == 2) && (playlist != null) && (audioItem != null) && (playlist.getCurrentIndex() == trackIndex) && (audioItem.isSameAs(playlist.getCurrentItem()))) {
					// valueOf throws for a name that is not a PlaybackState, including a missing
					// extra.
					PlaybackState state = PlaybackState.valueOf(stateString);

					setPlayingState(state == PlaybackState.Playing);

					// Playing and Stopped show the cache status when it is not NONE; Paused always
					// shows PAUSED.
					CacheStatus status;
					if (state == PlaybackState.Playing) {
						setupSeekBar();
						startBlinking();		
						status = resolveCacheStatus(getCurrentUrl(), CacheStatus.PLAYING);
						updateStatusText(status);
					} else if (state == PlaybackState.Paused) {
						stopBlinking();
						updateStatusText(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Preparing) {
						startBlinking();
						if (playlist != null) {
							AudioItem item = playlist.getItem(trackIndex);
							if ((item != null) && (item.isRemote())) {
								// The buffering note appears only for a remote item not yet in the
								// cache.
								if ((audioCacheService == null) || (!audioCacheService.isCached(item.uri)))
									setStatusMessage(getString(R.string.buffering));
							}
						}
					} else if (state == PlaybackState.Stopped) {
						resetSeekBar();
						startBlinking();
						status = resolveCacheStatus(getCurrentUrl(), CacheStatus.STOPPED);
						updateStatusText(status);
					}

					// Only the Playing state re-checks the go-to-track item.
					if (state == PlaybackState.Playing)
						updateGoToTrackItem();
				} else {
					// A state for another player or another track resets this screen to stopped
					// controls.
					resetSeekBar();
					setPlayingState(false);
					startBlinking();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (isCurrentTrack(fileName)) {
					// Positions are milliseconds, the bar's unit; the cache copy keeps the place
					// after playback ends.
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {				
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
					}

					if (audioCacheService != null) {
						audioCacheService.setPosition(fileName, seekPosition);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update for the now playing text
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				int channelIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);

				// Follows the player to its new track only while it holds this playlist.
				if (channelIndex != trackIndex && isServicePlayingPlaylist()) { 					
					loadTrack(channelIndex);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				if (audioService != null)
					updateStatusText(CacheStatus.ERROR);
			}
		}
	}

	/**
	 * Null and empty names never match, even when getCurrentUrl is empty too.
	 */
	private boolean isCurrentTrack(String fileName) {	
		return ((fileName != null) && (fileName.length() > 0) && ((fileName.equals(getCurrentUrl()))));
	}

	/**
	 * Makes newTrackIndex the shown track and fills the title, position label, relative date,
	 * description, cache status, duration and bar, then refreshes the menus and playback controls.
	 * An index with no item leaves everything as it was.
	 */
	private void loadTrack(int newTrackIndex) {		
		if (playlist == null)
			return;

		AudioItem audioItem = playlist.getItem(newTrackIndex);
		if (audioItem == null)
			return;

		trackIndex = newTrackIndex;
		String title = audioItem.title;
		String detail = audioItem.description;
		String date = "";

		if ((audioItem.date != null) && (audioItem.date.length() > 0)) {
			Date pubDate = DateParser.parse(audioItem.date);
			Date currentDate = new Date();
			if (pubDate != null) {
				// Relative to now at minute granularity in abbreviated form; a date that does not
				// parse is shown as written.
				date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				date = audioItem.date;
			}
		}

		TextView titleText = (TextView)findViewById(R.id.title_text);
		if (titleText != null)
			titleText.setText(title);

		TextView trackText = (TextView)findViewById(R.id.track_text);
		if ((trackIndex != -1) && (playlist != null)) {
			// The label is 1-based: index 0 in a 12-item playlist reads "1 of 12".
			String trackString = getString(R.string.x_of_y, Integer.valueOf(trackIndex + 1), Integer.valueOf(playlist.size()));
			if (trackText != null) {
				trackText.setText(trackString);
				trackText.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackText != null)
				trackText.setVisibility(View.GONE);
		}

		TextView dateText = (TextView)findViewById(R.id.date_text);
		if ((date != null) && (date.length() > 0)) {
			if (dateText != null) {
				dateText.setText(date);
				dateText.setVisibility(View.VISIBLE);
			}
		} else {
			if (dateText != null)
				dateText.setVisibility(View.GONE);
		}

		TextView descriptionText = (TextView)findViewById(R.id.description_text);
		if (descriptionText != null) {
			// A null description shows the no_description text instead.
			descriptionText.setText((detail != null) ? detail : getString(R.string.no_description));
		}

		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView)findViewById(R.id.artist_text);

		String artist = "";

		if (artist.length() > 0) {
			if (artistHeading != null)
				artistHeading.setVisibility(View.VISIBLE);
			if (artistLine != null)
				artistLine.setVisibility(View.VISIBLE);
			if (artistText != null) {
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeading != null)
				artistHeading.setVisibility(View.GONE);
			if (artistLine != null)
				artistLine.setVisibility(View.GONE);
			if (artistText != null) {
				artistText.setVisibility(View.GONE);
			}
		}

		refreshCacheStatus(audioItem.uri);
		// The download bar stays only while this item is downloading.
		if (getItemCacheStatus(audioItem.uri) != CacheStatus.DOWNLOADING)
			hideDownloadProgress();				

		// duration is in seconds and the bar works in milliseconds, so 125 seconds gives a max of
		// 125000.
		if (audioItem.duration > 0) {
			setTotalTimeText(FormatUtils.formatDuration(audioItem.duration));
			if (getSeekBar() != null)
				seekBar.setMax(audioItem.duration * 1000);
		}

		// Runs after the max is set, since SeekBar clamps progress to its max and an older,
		// smaller max would cut the stored position.
		updateProgressFromCache(audioItem.uri);

		updateGoToTrackItem();	
		updateMenuItems();
		// Bound players then override the cache-based status with their live state.
		refreshPlaybackUi();

		getString(R.string.Podcast_1604918173_22c04bab46_activity_title);
		new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, analyticsId)).append(")");
	}

	private void refreshCacheStatus(String fileName) {
		if (audioCacheService != null) {		
			CacheStatus status = audioCacheService.getStatus(fileName);
			updateStatusText(status);
		}
	}

	private void setStatusMessage(String msg) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(msg);
	}

	/**
	 * Sets the buttons, blinking and status line from the service's own state; it returns at once
	 * when unbound.
	 */
	private void refreshPlaybackUi() {
		if (audioService == null)
			return;

		setPlayingState(audioService.isPlaying());

		CacheStatus status;
		PlaybackState state = audioService.getState();
		if (state == PlaybackState.Playing) {
			setupSeekBar();
			startBlinking();
			status = resolveCacheStatus(getCurrentUrl(), CacheStatus.PLAYING);
			updateStatusText(status);
		} else if (state == PlaybackState.Paused) {
			stopBlinking();
			updateStatusText(CacheStatus.PAUSED);
		} else if (state == PlaybackState.Stopped) {
			resetSeekBar();
			startBlinking();
			status = resolveCacheStatus(getCurrentUrl(), CacheStatus.STOPPED);
			updateStatusText(status);
		} else if (state == PlaybackState.Preparing) {
			startBlinking();
			if (playlist == null)
				return;

			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem == null)
				return;
			if (!audioItem.isRemote())
				return;

			// Buffering shows only for a remote item not yet cached, as in the state receiver.
			if ((audioCacheService == null) || (!audioCacheService.isCached(audioItem.uri)))
				setStatusMessage(getString(R.string.buffering));

			return;
		}
	}

	/**
	 * Stopping leaves the time text in whatever visibility the last tick set.
	 */
	private void stopBlinking() {
		if (blinkTask != null)
			blinkTask.stop();
	}

	/**
	 * Starts only once the time view has been looked up, and makes it visible at the start.
	 */
	private void startBlinking() {
		if ((blinkTask != null) && (currentTimeText != null)) {
			blinkTask.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * View looked up on first use; text is dropped if the layout lacks it.
	 */
	private void setTotalTimeText(String text) {
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(text);
	}

	private void setCurrentTimeText(String text) {
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(text);
	}

	/**
	 * Cache broadcasts; every action except LOADED acts only when its URI is the shown episode's.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		public AudioCacheServiceReceiver() {
			super();
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (fileName != null) {
					// LOADED for either the shared or this screen's cache file redraws the menu
					// from the loaded statuses.
					if ((fileName.equals("audio_cache.dat")) || (fileName.equals("Podcast_1604918173_22c04bab46_cache.dat"))) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				// A started download changes which cache items apply.
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fileName != null) && (fileName.length() > 0)) {
					if (fileName.equals(getCurrentUrl())) {
						updateMenuItems();
					}
				}
			} else if (("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)) || ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))) {
				// DOWNLOADED and ALREADY_IN_CACHE get the same handling: the progress bar is
				// hidden, the menu updated and the status set to DOWNLOADED.
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fileName != null) && (fileName.length() > 0)) {				
					if (fileName.equals(getCurrentUrl())) {

						hideDownloadProgress();
						updateMenuItems();
						updateStatusText(CacheStatus.DOWNLOADED);

						if ((audioCacheService != null) && (playlist != null)) {
							// -1 means no audio service on this track. Then only the status is
							// updated and the stored position is kept.
							int seekPos = -1;
							if (isPlayingCurrentTrack()) {
								seekPos = audioService.getPosition();
							}
							if (seekPos != -1) {
								audioCacheService.setPositionAndStatus(fileName, seekPos, CacheStatus.DOWNLOADED);
							} else {
								audioCacheService.setStatus(fileName, CacheStatus.DOWNLOADED);
							}
						}                        	
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fileName != null) && (fileName.length() > 0)) {				
					if (fileName.equals(getCurrentUrl())) {
						// The deleted notice stays for 4.5 seconds, then the status line goes back
						// to the player's state, or to the cache's status if the player is neither
						// playing nor paused.
						setStatusMessage(context.getString(R.string.status_deleted));
						if (uiHandler != null) {
							uiHandler.postDelayed(new Runnable() {
								public void run() {
									if (audioService != null) {
										if (audioService.isPlaying())
											updateStatusText(CacheStatus.PLAYING);
										else if (audioService.isPaused())
											updateStatusText(CacheStatus.PAUSED);
										else if (audioCacheService != null)
											updateStatusText(audioCacheService.getStatus(getCurrentUrl()));
									} else if (audioCacheService != null) {
										updateStatusText(audioCacheService.getStatus(getCurrentUrl()));										
									}
									updateMenuItems();
								}}, 4500L);
						}
						Toast.makeText(Podcast_1604918173_22c04bab46_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fileName != null) && (fileName.length() > 0)) {				
					if (fileName.equals(getCurrentUrl())) {
						// The menu is updated so download is offered again.
						updateStatusText(CacheStatus.CANCELLED);
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fileName != null) && (fileName.length() > 0)) {
					if (fileName.equals(getCurrentUrl())) {
						// A non-empty message from the service is shown in full; otherwise the
						// generic ERROR label is shown.
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if ((errorMessage != null) && (errorMessage.length() > 0))
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						else
							updateStatusText(CacheStatus.ERROR);
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if ((fileName != null) && (fileName.length() > 0)) {				
					if (fileName.equals(getCurrentUrl())) {
						String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (statusString != null) {
							// valueOf throws for a name that is not a CacheStatus.
							CacheStatus status = CacheStatus.valueOf(statusString);
							updateStatusText(status);
							updateMenuItems();
						}
					}
				}
			}
		}
	}

	/**
	 * Downloader broadcasts for the shown episode: byte progress, cancellation and errors, each
	 * ending with a menu update.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		public FileDownloaderReceiver() {
			super();
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fileName != null) && (fileName.length() > 0)) {
					if (fileName.equals(getCurrentUrl())) {
						long bytesProgressed = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
						// With a known total the bar shows the progress and hides once it reaches
						// the total: 5000 of 20000 bytes sets max 20000 and progress 5000 and
						// stays visible, while 20000 of 20000 hides it. A total of 0 shows only
						// the bytes so far.
						if (totalBytes > 0) {
							setStatusMessage(FormatUtils.formatByteRange(context, bytesProgressed, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
							// Both byte counts go through FormatUtils.toIntExact because
							// ProgressBar takes int values.
							int progress = FormatUtils.toIntExact(bytesProgressed);
							int total = FormatUtils.toIntExact(totalBytes);
							if (downloadProgressBar == null)
								downloadProgressBar = (ProgressBar)findViewById(R.id.download_progress);
							if (downloadProgressBar != null) {
								downloadProgressBar.setMax(total);
								downloadProgressBar.setProgress(progress);
								downloadProgressBar.setVisibility((progress < total) ? View.VISIBLE : View.GONE);
							}
						} else {
							setStatusMessage(FormatUtils.formatByteSize(context, bytesProgressed, context.getString(R.string.downloading_x_bytesize)));
						}
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fileName != null) && (fileName.length() > 0)) {
					if (fileName.equals(getCurrentUrl())) {
						// The progress bar is hidden as well as the status changed.
						updateStatusText(CacheStatus.CANCELLED);					
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fileName != null) && (fileName.length() > 0)) {
					if (fileName.equals(getCurrentUrl())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if ((errorMessage != null) && (errorMessage.length() > 0))
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						else
							updateStatusText(CacheStatus.ERROR);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Once a second, copies the live position onto the bar when the service is on this track. It
	 * stops posting when playback pauses or stops, and returns at once after onStop has nulled
	 * seekBar.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (seekBar == null)
				return;
			if (audioService == null)
				return;
			// A paused player still updates the bar once but is not scheduled again.
			if ((audioService.isPlaying()) || (audioService.isPaused())) {
				boolean servicePlayingThis = ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex));
				if (servicePlayingThis) {
					int seekPos = audioService.getPosition();
					if (seekPos > 0) {
						seekBar.setProgress(seekPos);
						setCurrentTimeText(FormatUtils.formatMilliseconds(seekPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				// The next run is posted only while playing, which ends the loop when playback
				// stops.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};
}
