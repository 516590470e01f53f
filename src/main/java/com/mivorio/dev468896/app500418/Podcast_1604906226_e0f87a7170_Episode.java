/*
 * Shows one podcast episode taken from the shared current playlist and lets the user play, pause,
 * stream, download, delete, rewind and share it. onStart loads the playlist and shows the track,
 * binds the playback service and the cache service, and registers three local broadcast receivers;
 * onStop undoes all of that, so the service fields are only non-null between the two. The shared
 * state is currentTrackIndex, the shown item's position in the playlist. Play, download, delete
 * and share act on that item, and broadcasts are applied only when their file or index matches it.
 * Seek positions go both ways through the cache service: playback broadcasts and seek bar drags
 * store them, and later plays or screen refreshes restore them.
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

public class Podcast_1604906226_e0f87a7170_Episode extends MivorioActivity {

	/**
	 * Gates the download entries of the context menu and the options menu. It is static, so one
	 * value holds for every instance of this screen.
	 */
	private static boolean canDownload = true;

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Position of the podcast list screen in the activity class list, looked up once in onCreate;
	 * -1 means it has not been looked up yet. showTrack passes it to
	 * ActivityUtils.getActivityTitle.
	 */
	int sourceId = -1;
	/**
	 * Index of the shown episode in the playlist, or -1 when none is shown. It is saved under
	 * "Track" across recreation. Every action and every broadcast check in this screen compares
	 * against this index rather than the service's own current index.
	 */
	private int currentTrackIndex = -1;
	private boolean shareEnabled = true;
	
	/**
	 * Starts as STREAM and is replaced from PodcastPreferences on every onStart. The play button
	 * and context entry 15 pass it to playTrack, while entry 14 always forces STREAM.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	private AudioService audioService;
	
	/**
	 * Bound is set only once the connection callback yields a live service. Requested is set
	 * before bindService so a second onStart cannot bind again while the callback is pending.
	 * onStop unbinds if either flag is set.
	 */
	private boolean audioServiceBound;
	private boolean audioBindRequested;
	private AudioServiceReceiver audioReceiver;
	
	private FileDownloaderReceiver downloadReceiver;

	/**
	 * Same two-flag scheme as the audio service, but onStop unbinds only when the connection has
	 * actually arrived.
	 */
	private boolean cacheServiceBound;
	private boolean cacheBindRequested;
	private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;

	private int headerColor;

	private LocalBroadcastManager broadcastManager;
	
	private Playlist playlist;
	
	private MenuItem gotoCurrentItem;

	private MenuItem downloadItem;

	private MenuItem cancelDownloadItem;

	private MenuItem deleteItem;

	private ProgressBar downloadProgress;

	private SeekBar seekBar;

	private TextView currentTimeText;

	private TextView totalTimeText;

	private TextView statusText;

	/**
	 * Flipped on every tick of the blinker so the current time alternates between visible and
	 * invisible while paused.
	 */
	private boolean blinkVisible;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private View buttonsView;

	/**
	 * Posts the delayed status restore that follows a cache deletion.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * ARGB tint for the buttons and time texts. It is replaced by the toolbar theme's text colour
	 * or by applyColors, and it is kept when neither supplies one.
	 */
	private int textColor = 0xdfffffff;

	private PlayClickListener playClick = new PlayClickListener();
	
	private PauseClickListener pauseClick = new PauseClickListener();

	/**
	 * Starts playback of the shown track with the preferred player type. It is the play button's
	 * listener, and updateControls also sets it on the buttons area while nothing is playing.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View src) {
			playTrack(playerType);
			getString(R.string.Podcast_1604906226_e0f87a7170_activity_title);
		}
	}

	/**
	 * Pause listener for the pause button and for the buttons area while playing; pausePlayback
	 * ignores the click unless the service is on this exact track.
	 */
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View src) {
			pausePlayback();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604906226_e0f87a7170_activity_title);
		
		// The controls area is a ViewStub replaced by episode_controls. NO_ID as the inflated id
		// lets the inflated layout keep its own ids, which the findViewById calls below rely on.
		// When inflation yields nothing, the stub is hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			}
		}
		
		// Each control is found once and also registered for a context menu, so a long press on
		// play, pause or the buttons area opens the menu built in onCreateContextMenu.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClick);
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClick);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (sourceId == -1) {
			sourceId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604906226_e0f87a7170");
		}
		
		// The restored index is shown right away only if a playlist is already set. Otherwise
		// onStart shows it after loading the playlist, because the index is no longer -1.
		if (savedInstanceState != null) {
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrackIndex != -1) {
				showTrack(currentTrackIndex);
			}
		}

		// TRACK_INDEX selects the episode to show. showTrack ignores -1 or any index without an
		// item, leaving currentTrackIndex unchanged.
		if (playlist != null && currentTrackIndex == -1) {
			final Intent intent = getIntent();
			if (intent != null) {
				final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604906226_e0f87a7170_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}
		AdLoader.loadBanner(this,
		(LinearLayout)findViewById(R.id.contentAdLayout));
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 means no explicit colour, so applyColor takes the text colour from the toolbar theme.
		this.applyColor(-1);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// setIntent makes later getIntent calls in onStart see the new TRACK_INDEX. The
			// playlist is replaced only when the manager has one, and -1 leaves the shown track as
			// it is.
			setIntent(intent);
			Playlist newPlaylist = Podcast_1604906226_e0f87a7170_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Handles playback broadcasts delivered through LocalBroadcastManager between onStart and
	 * onStop, and keeps the controls, seek bar, status line and goto menu item in step with the
	 * service.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// State changes apply only when the player type extra is 2, the playlist's current
				// index equals the shown index, and the broadcast item matches the playlist's
				// current item. Any other combination means some other episode is playing, so this
				// screen falls back to idle controls.
				if (playerType == 2 &&
					playlist != null && audioItem != null &&
					playlist.getCurrentIndex() == currentTrackIndex &&
					audioItem.isSameAs(playlist.getCurrentItem())) {
					// valueOf needs the STATE extra to name a PlaybackState constant exactly; a
					// missing or unknown name throws instead of being ignored.
					AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
					updateControls(state == AudioService.PlaybackState.Playing);
					if (state == AudioService.PlaybackState.Playing) {
						setupSeekBar();
						stopBlinking();
						// resolveStatus prefers any cache status over the candidate. For example,
						// a file in cache state DOWNLOADED still shows its cache label while
						// playing, and PLAYING appears only when the cache reports NONE.
						setStatusText(resolveStatus(getCurrentFile(), CacheItem.CacheStatus.PLAYING));
					} else if (state == AudioService.PlaybackState.Paused) {
						startBlinking();
						setStatusText(CacheItem.CacheStatus.PAUSED);
					} else if (state == AudioService.PlaybackState.Stopped) {
						resetSeekBar();
						stopBlinking();
						setStatusText(resolveStatus(getCurrentFile(), CacheItem.CacheStatus.STOPPED));
					} else if (state == AudioService.PlaybackState.Preparing) {
						stopBlinking();
						if (playlist != null) {
							AudioItem item = playlist.getItem(currentTrackIndex);
							if (item != null && item.isRemote() &&
								(cacheService == null ||
								 !cacheService.isCached(item.uri))) {
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
					if (AudioService.PlaybackState.valueOf(stateString) == AudioService.PlaybackState.Playing) {
						updateGotoMenu();
					}
				} else {
					// playing a different file
					resetSeekBar();
					updateControls(false);
					stopBlinking();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Positions count only for the file shown here. They move the bar and are also
				// stored in the cache service, so a later play or reopen resumes from the last
				// reported millisecond.
				String currentFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (isCurrentFile(currentFile)) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
					}
					final AudioCacheService cacheService = Podcast_1604906226_e0f87a7170_Episode.this.cacheService;
					if (cacheService != null) {
						cacheService.setPosition(currentFile, seekPosition);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// nothing shown for the now playing text
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// The screen follows the service to its new track only when the service plays this
				// same playlist and the index differs from the shown one.
				final int playlistIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				if (playlistIndex != currentTrackIndex && hasActivePlayback()) {
					showTrack(playlistIndex);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				if (audioService != null) {
					setStatusText(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Shows exactly one of play or pause and points the buttons area at the opposite action. For
	 * example, playing true hides play, shows pause, and makes a tap on the area pause.
	 */
	private void updateControls(boolean playing) {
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
			buttonsView.setOnClickListener(playing ? pauseClick : playClick);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}
	
	private void setupSeekBar() {
		// The bar is looked up again every time because onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean playlistActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			// Counts as playing this episode only when the service holds the same playlist and its
			// index equals the shown one. A different episode of the same playlist does not count.
			boolean playingCurrent = playlistActive && audioService.currentIndex == currentTrackIndex;
			if (audioService.isPrepared() && playingCurrent) {
				// Service positions and duration are in milliseconds; they set both the bar range
				// and the two time labels, and zero or negative values show as 0:00.
				seekBar.setMax(audioService.getDuration());
				int currentPosition = audioService.getPosition();
				if (currentPosition > 0) {
					seekBar.setProgress(currentPosition);
					setCurrentTime(FormatUtils.formatMilliseconds(currentPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				
				int totalTime = audioService.getDuration();
				if (totalTime > 0) {
					setTotalTime(FormatUtils.formatMilliseconds(totalTime));
				} else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					// Starts the one-second refresh; progressUpdater re-posts itself only while
					// the service keeps playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				// When the service is not on this episode, the bar shows the position saved in the
				// cache. For example, a saved 65000 puts the progress at 65000; with no cache
				// service or item the bar drops to 0 and the time label is left alone.
				AudioItem audioItem = null;
				if (playlist != null) {
					audioItem = playlist.getItem(currentTrackIndex);
				}
				final AudioCacheService cacheService = this.cacheService;
				if (cacheService != null && audioItem != null) {
					int seekPosition = cacheService.getPosition(audioItem.uri);
					if (seekPosition > 0) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public final void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public final void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public final void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser) {
					// Only user drags act. The service seeks only when it is on this track;
					// otherwise the drag just moves the label and the cached position. playTrack
					// later reads the bar through getSeekPosition, so the next play starts from
					// the dragged point.
					if (fromUser && audioService != null) {
						boolean active = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
						if (active && audioService.currentIndex == currentTrackIndex) {
							audioService.seekTo(progress);
						}
						setCurrentTime(FormatUtils.formatMilliseconds(progress));
						final AudioCacheService cacheService = Podcast_1604906226_e0f87a7170_Episode.this.cacheService;
						if (cacheService != null) {
							String currentFile = getCurrentFile();
							cacheService.setPosition(currentFile, progress);
						}
					}
				}
			});
			
			updateControls(audioService.isPlaying() && playingCurrent);
		}
	}
	
	/**
	 * Refreshes the bar once per second while playing. A paused service gets one last update and
	 * no re-post, so the loop ends by itself and setupSeekBar must start it again.
	 */
	private final Runnable progressUpdater = new Runnable() {
		
		@Override
		public final void run() {
			if (seekBar != null && audioService != null && (audioService.isPlaying()||audioService.isPaused())) {
				boolean playlistActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				boolean playingCurrent = playlistActive && audioService.currentIndex == currentTrackIndex;
				if (playingCurrent) {
					int currentPosition = audioService.getPosition();
					if (currentPosition > 0) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(FormatUtils.formatMilliseconds(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				
				if (audioService.isPlaying()) {
					seekBar.postDelayed(this, 1000);
				}
			}
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		// A playlist kept from before this start is reused; only a missing one is fetched from the
		// manager.
		if (playlist == null) {
			playlist = Podcast_1604906226_e0f87a7170_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			int trackIndex;
			// A remembered or restored index wins over the launch intent's TRACK_INDEX.
			if (this.currentTrackIndex != -1) {
				trackIndex = this.currentTrackIndex;
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}

		playerType = PodcastPreferences.getPlayerType(this);
		
		// Binding with BIND_AUTO_CREATE creates the playback service if needed; the START action
		// and player type 2 travel in the bind intent.
		if (!audioServiceBound && !audioBindRequested) {
			audioBindRequested = true;
			final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this.getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is both started and bound, so it outlives this screen's binding. When
		// it is already bound, the same mergeAndDelete and setCurrentFile calls as in the
		// connection callback point it at this podcast's cache file.
		if (!cacheServiceBound && !cacheBindRequested) {
			cacheBindRequested = true;
			final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheServiceBound && cacheService != null) {
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604906226_e0f87a7170_cache.dat");
		}
		
		// register for broadcasts
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = this.new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		if (downloadReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = this.new FileDownloaderReceiver();
			if (downloadReceiver != null) {
				broadcastManager.registerReceiver(downloadReceiver, filter);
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
			cacheReceiver = this.new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}

		setupSeekBar();
	}

	private void playTrack(final PlayerType playerType) {
		// Nothing happens unless the playlist accepts the shown index as selected. Local files and
		// assets play at once. Remote non-live items play from cache, stream when the player type
		// is STREAM, or otherwise download with playback following. Any other item type leads to
		// no action.
		if (playlist != null && playlist.selectTrack(currentTrackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			final AudioItem audioItem = playlist.getItem(currentTrackIndex);
			if (audioItem != null) {
				if (audioItem.isLocalFile() || audioItem.isAsset()) {
					// nothing to download, play it directly
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					// The bar's progress becomes both the SEEK_TO extra and the cached position,
					// so playback resumes where the bar shows. For example, a bar at 120000 starts
					// playback 120000 ms in.
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					if (cacheService != null) {
						cacheService.setPosition(audioItem.uri, seekPosition);
					}
					setStatusText(CacheItem.CacheStatus.PLAYING);
					startAudioService(intent);
				} else if (!audioItem.isLiveStream() && audioItem.isRemote()) {
					if (cacheService != null) {
						if (cacheService.isCached(audioItem.uri)) {
							// already downloaded, play the cached copy
							Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
							int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
							cacheService.setPosition(audioItem.uri, seekPosition);
							// A cached copy still reads STREAMING when the service already streams
							// this same file; otherwise it reads PLAYING.
							setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
									&& audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
							startAudioService(intent);
							return;
						}
						if (playerType == PlayerType.STREAM) {
							Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
							int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
							cacheService.setPosition(audioItem.uri, seekPosition);
							setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
									&& audioService.isPlayingLocalFile() ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
							startAudioService(intent);
							return;
						}
						// The download path needs an eligible cache status, a non-empty uri and
						// available storage. A refused download and missing storage each raise a
						// toast.
						if (isDownloadable(audioItem.uri)) {
							// download first, the cache service starts playback when done
							String file = audioItem.uri;
							if (file != null && file.length() > 0) {
								if (StorageUtils.isStorageAvailable()) {
									cacheService.setPosition(audioItem.uri, getSeekPosition());
									if (!cacheService.download(file, true)) {
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
									return;
								}
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					} else {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * startService keeps playback running even after this screen unbinds. Without a binding it
	 * binds with the same intent and leaves setupSeekBar to the connection callback; with one it
	 * refreshes the bar now.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if (!audioServiceBound) {
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			return;
		}
		setupSeekBar();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder wraps the service in a reference that can be empty; in that case the
			// screen stays unbound and nothing else runs.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			if (audioService == null) {
				return;
			}
			audioServiceBound = true;
			setupSeekBar();
			if (playlist != null) {
				Playlist activePlaylist = audioService.getPlaylist();
				if (activePlaylist != null && activePlaylist.size() != 0) {
					// When both sides hold the same playlist, the service's instance is adopted so
					// indexes and state are shared. A different playlist is handed to the service
					// only when it is not preparing, playing or paused, and an empty service
					// playlist is always replaced.
					if (playlist.isSamePlaylist(activePlaylist)) {
						playlist = activePlaylist;
					} else if (activePlaylist.state != AudioService.PlaybackState.Preparing &&
						activePlaylist.state != AudioService.PlaybackState.Playing &&
						activePlaylist.state != AudioService.PlaybackState.Paused) {
						// the service is idle, hand it this playlist
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				// Invalidation makes onPrepareOptionsMenu recompute the goto, download, cancel and
				// delete items against the now-known service.
				supportInvalidateOptionsMenu();
				// Blinking resumes when the service is paused on the item shown here, which keeps
				// a recreated screen consistent with the paused service.
				if (audioService != null && playlist.getCurrentIndex() == currentTrackIndex && audioService.state == AudioService.PlaybackState.Paused) {
					AudioItem item = playlist.getCurrentItem();
					if (item != null) {
						if (item.isSameAs(audioService.getCurrentItem())) {
							startBlinking();
						}
					}
				}
			} else {
				// no currently known playlist
				Playlist activePlaylist = audioService.getPlaylist();
				if (activePlaylist != null && activePlaylist.size() > 0) {
					if (audioService.getPlayerType() == 2) {
						String activityClassName = Podcast_1604906226_e0f87a7170_Episode.this.getClass().getName();
						if (activityClassName.equals(activePlaylist.activityClassName) ||
						activityClassName.contains(activePlaylist.activityName)) {
							playlist = activePlaylist;
							showTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			audioServiceBound = false;
			audioService = null;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The connected flag is set even when the service reference is empty, so onStop still
			// unbinds.
			cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheServiceBound = true;
			if (cacheService != null) {
				// Points the cache service at this podcast's own cache file before any status or
				// position is read for the shown item.
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604906226_e0f87a7170_cache.dat");
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrackIndex);
					if (item != null) {
						refreshCacheStatus(item.uri);
						// The saved position is restored only when the service is not on this
						// track; otherwise setupSeekBar and the position broadcasts drive the bar.
						boolean notPlayingThis = false;
						if (audioService == null || !playlist.isSamePlaylist(audioService.getPlaylist())
								|| audioService.currentIndex != currentTrackIndex) {
								notPlayingThis = true;
						}
						if (notPlayingThis) {
							restoreCacheProgress(item.uri);
						}
					}
					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			cacheServiceBound = false;
			cacheService = null;
		}
	};

	private static MivorioActivity.AdHelper licenseGate = new MivorioActivity.AdHelper();

	@Override
	public void onStop() {
		super.onStop();
		// The cache service is released before the bindings are dropped. Clearing statusText and
		// seekBar makes the setters look the views up again after the next start.
		AudioCacheService.release(this, cacheService);
		// Unbinding also happens when only the bind request was made, because bindService
		// registers the connection before the callback arrives.
		if (audioServiceBound || audioBindRequested) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioBindRequested = false;
			audioService = null;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloadReceiver != null) {
			broadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		statusText = null;
		seekBar = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the index is saved; the playlist is fetched again from the manager in onStart.
		savedInstanceState.putInt("Track", currentTrackIndex);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// The blinker is stopped so the toggling runnable does not keep firing after the screen is
		// destroyed.
		if (blinker != null) {
			blinker.stop();
		}
		super.onDestroy();
	}

	/**
	 * A saved position of 0 or less puts the bar back at 0:00.
	 */
	private void restoreCacheProgress(String filename) {
		final AudioCacheService cacheService = this.cacheService;
		if (cacheService != null) {
			// A saved position of 0 or less resets the bar and the time label; a positive one
			// moves them, provided the bar exists.
			int seekPosition = cacheService.getPosition(filename);
			if (seekPosition > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(seekPosition);
					setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
				}
			} else {
				resetSeekBar();
			}
		}
	}

	private void refreshCacheStatus(String filename) {
		final AudioCacheService cacheService = Podcast_1604906226_e0f87a7170_Episode.this.cacheService;
		if (cacheService != null) {
			// Shows whatever the cache reports for the file. Without a bound cache service the
			// status line is left unchanged.
			CacheItem.CacheStatus status = cacheService.getStatus(filename);
			setStatusText(status);
		}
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

	private void setStatusMessage(String text) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	private void setStatusText(CacheItem.CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the line, so an idle episode shows no status; every other
			// status shows its label from CacheItem.
			if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	private void stopBlinking() {
		// Stopping also forces the time visible, because the blinker may stop on a tick that left
		// it invisible.
		if (blinker != null && currentTimeText != null) {
			blinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	private void startBlinking() {
		if (blinker != null) {
			blinker.start();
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

	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			// Each tick applies the current flag and then flips it, so the time shows on one tick
			// and hides on the next.
			if (currentTimeText != null) {
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	
	/**
	 * Reports the download progress of the shown file. Broadcasts for other uris, or with an empty
	 * uri, are ignored.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					String currentFile = getCurrentFile();
					if (fromUri.equals(currentFile)) {
						long downloadedBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
						// With a known total the text shows bytes of total and the bar tracks
						// them. For example, 500 of 1000 shows the bar at half, and 1000 of 1000
						// hides it. A total of 0 shows only the downloaded size.
						if (totalBytes > 0) {
							setStatusMessage(FormatUtils.formatByteRange(context, downloadedBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
							// ProgressBar takes int values, so both long byte counts go through
							// FormatUtils.toIntExact before use.
							int progress = FormatUtils.toIntExact(downloadedBytes);
							int max = FormatUtils.toIntExact(totalBytes);
							if (downloadProgress == null) {
								downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
							}
							if (downloadProgress != null) {
								downloadProgress.setMax(max);
								downloadProgress.setProgress(progress);
								downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
							}
						} else {
							setStatusMessage(FormatUtils.formatByteSize(context, downloadedBytes, context.getString(R.string.downloading_x_bytesize)));
						}
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					String currentFile = getCurrentFile();
					if (fromUri.equals(currentFile)) {
						setStatusText(CacheItem.CacheStatus.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					String currentFile = getCurrentFile();
					if (fromUri.equals(currentFile)) {
						// A non-empty error message is shown inside error_message; otherwise the
						// generic ERROR label is used. The progress bar is hidden either way.
						String cause = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (cause != null && cause.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, cause));
						} else {
							setStatusText(CacheItem.CacheStatus.ERROR);
						}
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}
	
	/**
	 * Returns the shown item's uri, or an empty string when there is no playlist or item.
	 * isCurrentFile treats empty as no match, so broadcasts never match an empty uri.
	 */
	private String getCurrentFile() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(currentTrackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}
	
	/**
	 * Example: a cache status of DOWNLOADED returns DOWNLOADED whatever the candidate. NONE,
	 * including the case with no cache service, returns the candidate.
	 */
	private CacheItem.CacheStatus resolveStatus(String filename, CacheItem.CacheStatus candidate) {
		CacheItem.CacheStatus cacheStatus = (cacheService != null) ? cacheService.getStatus(filename) : CacheItem.CacheStatus.NONE;
		if (cacheStatus != CacheItem.CacheStatus.NONE) {
			return cacheStatus;
		}
		return candidate;
	}
	
	private boolean isCurrentFile(String currentFile) {
		String playingFile = getCurrentFile();
		return currentFile != null && currentFile.length() > 0 && currentFile.equals(playingFile);
	}

	/**
	 * Handles cache service broadcasts and applies only those whose uri or filename matches the
	 * shown episode. The exception is LOADED, which is keyed by cache file name.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// LOADED refreshes menus only for the shared cache file and this podcast's own
				// file.
				if (filename != null && (
						filename.equals("audio_cache.dat") ||
						filename.equals("Podcast_1604906226_e0f87a7170_cache.dat") )) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					String currentFile = getCurrentFile();
					if (fromUri.equals(currentFile)) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					String currentFile = getCurrentFile();
					if (fromUri.equals(currentFile)) {
						hideDownloadProgress();
						updateMenuItems();
						setStatusText(CacheItem.CacheStatus.DOWNLOADED);
						// The service's current position is stored together with DOWNLOADED.
						// Unless the service is on this track, the position stays -1 and only the
						// status is set.
						if (fromUri != null && cacheService != null && playlist != null) {
							// keep the playback position with the downloaded status
							int position = -1;
							// The position is taken from the service only when it is on this
							// track; -1 means the status alone is stored and any saved position is
							// kept.
							if (isThisTrackActive()) {
								position = audioService.getPosition();
							}
							if (position != -1) {
								cacheService.setPositionAndStatus(fromUri, position, CacheItem.CacheStatus.DOWNLOADED);
							} else {
								cacheService.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					String currentFile = getCurrentFile();
					if (fromUri.equals(currentFile)) {
						setStatusMessage(context.getString(R.string.status_deleted));
						// The deleted message shows for 4500 ms. After that, the status is rebuilt
						// from the service's playing or paused state, or else from the cache.
						if (uiHandler != null) {
							uiHandler.postDelayed(new Runnable() {
								@Override
								public final void run() {
									if (audioService != null) {
										if (audioService.isPlaying()) {
											setStatusText(CacheItem.CacheStatus.PLAYING);
										} else if (audioService
														.isPaused()) {
											setStatusText(CacheItem.CacheStatus.PAUSED);
										} else if (cacheService != null) {
											setStatusText(cacheService.getStatus(getCurrentFile()));
										}
									} else if (cacheService != null) {
										setStatusText(cacheService.getStatus(getCurrentFile()));
									}
									updateMenuItems();
								}
							}, 
							4500L);
						}
						Toast.makeText(Podcast_1604906226_e0f87a7170_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					String currentFile = getCurrentFile();
					if (fromUri.equals(currentFile)) {
						setStatusText(CacheItem.CacheStatus.CANCELLED);
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					String currentFile = getCurrentFile();
					if (fromUri.equals(currentFile)) {
						String cause = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (cause != null && cause.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, cause));
						} else {
							setStatusText(CacheItem.CacheStatus.ERROR);
						}
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (filename != null && filename.length() > 0) {
					String currentFile = getCurrentFile();
					if (filename.equals(currentFile)) {
						String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (statusString != null) {
							// valueOf needs the STATUS extra to name a CacheStatus constant
							// exactly; unknown names throw.
							CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusString);
							setStatusText(status);
							updateMenuItems();
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// These ids are the ones onCreateContextMenu adds: 11 download and play, 12 download, 13
		// cancel download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
		switch (item.getItemId()) {
			case 17: {
				// Stop is sent whenever the service holds this playlist, even when it is on
				// another track.
				if (hasActivePlayback()) {
					final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			}
			case 12: {
				if (cacheService != null) {
					cacheService.download(getCurrentFile(), false);
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case 11: {
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(currentTrackIndex);
					if (audioItem != null) {
						// The pending intent, built with a request code from RequestCodes.next,
						// lets the cache service start playback of this track once the download
						// finishes. It is passed directly or as the AUTOPLAY_INTENT extra.
						final int requestCode = RequestCodes.next();
						final PendingIntent pendingIntent = Podcast_1604906226_e0f87a7170.createPlaybackPendingIntent(this, playlist, currentTrackIndex, audioItem.title, requestCode);
						
						if (cacheService != null) {
							cacheService.download(getCurrentFile(), false, true, pendingIntent);
						} else {
							final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(intent);
						}
						getString(R.string.Podcast_1604906226_e0f87a7170_activity_title);
					}
				}
				return true;
			}
			case 14: {
				playTrack(PlayerType.STREAM);
				getString(R.string.Podcast_1604906226_e0f87a7170_activity_title);
				return true;
			}
			case 15: {
				playTrack(playerType);
				getString(R.string.Podcast_1604906226_e0f87a7170_activity_title);
				return true;
			}
			case 16: {
				if (isThisTrackActive()) {
					pausePlayback();
				}
				return true;
			}
			case 18: {
				if (hasActivePlayback()) {
					// Rewind seeks the service and zeroes the cached position of the playlist's
					// current item, which may differ from the shown one. The bar resets only when
					// the service is on this track.
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						final AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							cacheService.setPosition(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null) {
						if (isThisTrackActive()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				return true;
			}
			case 13: {
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentFile());
				}
				return true;
			}
			case 19: {
				if (cacheService != null) {
					cacheService.delete(getCurrentFile());
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}
		
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		// Entries are added only with both a cache service and a playlist; otherwise the menu
		// shows just its header.
		if (cacheService != null && playlist != null) {
			final AudioItem audioItem = playlist.getItem(currentTrackIndex);
			// A remote episode not yet cached offers the download, cancel, stream, pause and stop
			// entries that apply. Any other episode offers play, pause and stop based on the
			// service state.
			if (audioItem != null && audioItem.isRemote() && !cacheService.isCached(getCurrentFile())) {
				if (canDownload && isDownloadable(getCurrentFile())) {
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueued(getCurrentFile())) {
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				if (isStreamable(getCurrentFile())) {
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
				if (isThisTrackActive() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isThisTrackActive() && (audioService.isPlaying()||audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}

			} else if (audioService == null) {
				// With no service, isThisTrackActive is false, so play is added without touching
				// the service.
				if (!isThisTrackActive() || audioService.isPlaying() == false) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			} else {
				if (!isThisTrackActive() || audioService.isPlaying() == false) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				if (isThisTrackActive() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isThisTrackActive() && (audioService.isPlaying()||audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			// Rewind and delete are checked for every episode: rewind when the bar is past 0,
			// delete when the file is cached.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			if (cacheService.isCached(getCurrentFile())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}
	
	/**
	 * Skips ids already present, so no entry appears twice.
	 */
	private static void addMenuItem(ContextMenu menu, int menuItemId, int titleId) {
		MenuItem existingItem = menu.findItem(menuItemId);
		if (existingItem == null) {
			menu.add(Menu.NONE, menuItemId, 0, titleId);
		}
	}

	/**
	 * Streaming is offered only for statuses outside streaming, downloading, downloaded, playing
	 * and paused, and never without a cache service.
	 */
	private boolean isStreamable(String currentFile) {
		if (cacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status = cacheService.getStatus(currentFile);
		return status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING &&
				status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING && status != CacheItem.CacheStatus.PAUSED;
	}

	private void pausePlayback() {
		// Acts only when the service is on the shown track. The cache status is set to PAUSED
		// before the PAUSE intent goes out.
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrackIndex) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentFile(), CacheItem.CacheStatus.PAUSED);
			}
			final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// The item references are kept so onPrepareOptionsMenu and updateMenuItems can toggle
		// visibility without searching the menu again.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		return super.createOptionsMenu(menuInflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Goto shows when the service holds this playlist and its current index is set and differs
		// from the shown one. For example, the service on track 3 while track 5 is shown makes it
		// visible.
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				final boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());
				final int currentPlaylistIndex = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(playlistActive &&
						currentPlaylistIndex != -1 &&
						currentPlaylistIndex != currentTrackIndex);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}
		// Download, cancel and delete show only for remote items with a cache service and
		// playlist. Download and cancel need an uncached file, and delete needs a cached one.
		if (canDownload && cacheService != null && playlist != null) {
			String currentFile = getCurrentFile();
			AudioItem audioItem = playlist.getItem(currentTrackIndex);
			boolean isDownloadable = audioItem != null && audioItem.isRemote() && !cacheService.isCached(currentFile);
			if (downloadItem != null) {
				downloadItem.setVisible(isDownloadable && isDownloadable(currentFile));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isDownloadable && isQueued(currentFile));
			}
			if (deleteItem != null) {
				// if the file is cached, then you can delete it
				deleteItem.setVisible(audioItem != null && audioItem.isRemote() && cacheService.isCached(getCurrentFile()));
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
		switch (item.getItemId()) {
			case R.id.stop:
				if (hasActivePlayback()) {
					final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			case R.id.download:
				if (cacheService != null) {
					cacheService.download(getCurrentFile(), false);
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case R.id.cancel_download:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentFile());
				}
				return true;
			// Worked example: title "T", artist "S", album "U", no date gives "T (S, U) "
			// followed by the item uri. That text is passed to listening_to. Without a playlist,
			// the activity title is used instead.
			case R.id.share:
				String shareText = "";
				String sharePrefix = getTitle().toString();
				if (playlist != null) {
					final AudioItem currentItem = playlist.getItem(currentTrackIndex);
					if (currentItem != null) {
						final String currentFileTitle = currentItem.title;
						final String currentFileDescription = currentItem.artist;
						final String currentFileSubtitle = currentItem.album;
						final String currentFileDate = currentItem.date;
						final boolean haveDescription = currentFileDescription != null && currentFileDescription.length() > 0;
						final boolean haveSubtitle = currentFileSubtitle != null && currentFileSubtitle.length() > 0;
						final boolean haveDate = currentFileDate != null && currentFileDate.length() > 0;
						String text;
						if (haveDescription || haveSubtitle || haveDate) {
							String mainText = currentFileTitle + " (";
							if (haveDescription) {
								mainText = mainText + currentFileDescription;
								if (haveSubtitle) {
									mainText = mainText + ", " + currentFileSubtitle;
								}
								if (haveDate) {
									// Dates are added in abbreviated form only when DateParser can
									// read them; an unreadable date is left out.
									Date parsedDate = DateParser.parse(currentFileDate);
									if (parsedDate != null) {
										mainText = mainText + ", " + DateUtils.formatDateTime(this,	parsedDate.getTime(),
										DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (haveSubtitle) {
								mainText = mainText + currentFileSubtitle;
								if (haveDate) {
									Date parsedDate = DateParser.parse(currentFileDate);
									if (parsedDate != null) {
										mainText = mainText + ", " + DateUtils.formatDateTime(this,	parsedDate.getTime(),
										DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (haveDate) {
								Date parsedDate = DateParser.parse(currentFileDate);
								if (parsedDate != null) {
									mainText = mainText + DateUtils.formatDateTime(this, parsedDate.getTime(),
											DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							mainText = mainText + ")";
							text = mainText;
						} else {
							text = currentFileTitle;
						}
						text = text + " ";
						shareText += text + currentItem.uri;
					}
					// With a playlist, the built text replaces the activity title even when it is
					// empty because no item exists at the shown index.
					sharePrefix = shareText;
				}
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, sharePrefix));
				startActivity(shareIntent);
				return true;
			case R.id.delete:
				if (cacheService != null) {
					cacheService.delete(getCurrentFile());
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				return true;
			case R.id.rewind:
				if (hasActivePlayback()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						final AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							cacheService.setPosition(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isThisTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case R.id.goto_current_track:
				if (playlist != null) {
					final int currentPlaylistIndex = playlist.getCurrentIndex();
					if (currentPlaylistIndex != -1) {
						showTrack(currentPlaylistIndex);
						return true;
					}
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					return true;
				}
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return true;
			case R.id.preferences:
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * True when the service holds this playlist at any track. isThisTrackActive adds the check for
	 * the shown index.
	 */
	private boolean hasActivePlayback() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private void updateMenuItems() {
		// Each item's visibility is compared with what the current cache state calls for and
		// flipped only on a mismatch. The menu is invalidated only when something changed.
		boolean invalidate = false;
		if (cacheService != null && playlist != null) {
			String currentFile = getCurrentFile();
			AudioItem audioItem = playlist.getItem(currentTrackIndex);
			boolean isDownloadable = audioItem != null && audioItem.isRemote() && !cacheService.isCached(currentFile);
			boolean visible;
			if (downloadItem != null) {
				visible = downloadItem.isVisible();
				if (visible != (isDownloadable && isDownloadable(currentFile))) {
					invalidate = true;
					downloadItem.setVisible(!visible);
				}
			}
			if (cancelDownloadItem != null) {
				visible = cancelDownloadItem.isVisible();
				// Cancel here follows the DOWNLOADING status alone.
				if (visible != (isDownloadable && isDownloading(currentFile))) {
					invalidate = true;
					cancelDownloadItem.setVisible(!visible);
				}
			}
			if (deleteItem != null) {
				visible = deleteItem.isVisible();
				if (visible != (audioItem != null && audioItem.isRemote() && cacheService.isCached(getCurrentFile()))) {
					invalidate = true;
					deleteItem.setVisible(!visible);
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				invalidate = true;
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				invalidate = true;
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				invalidate = true;
				deleteItem.setVisible(false);
			}
		}
		if (invalidate) {
			supportInvalidateOptionsMenu();
		}
	}

	private void syncWithService() {
		// Applies the service's current state the same way the STATE_CHANGED branch does, but
		// reads it directly from the service and without the track identity checks. showTrack
		// calls it after each track change.
		if (audioService != null) {
			updateControls(audioService.isPlaying());
			AudioService.PlaybackState state = audioService.getState();
			if (state == AudioService.PlaybackState.Playing) {
				setupSeekBar();
				stopBlinking();
				setStatusText(resolveStatus(getCurrentFile(), CacheItem.CacheStatus.PLAYING));
			} else if (state == AudioService.PlaybackState.Paused) {
				startBlinking();
				setStatusText(CacheItem.CacheStatus.PAUSED);
			} else if (state == AudioService.PlaybackState.Stopped) {
				resetSeekBar();
				stopBlinking();
				setStatusText(resolveStatus(getCurrentFile(), CacheItem.CacheStatus.STOPPED));
			} else if (state == AudioService.PlaybackState.Preparing) {
				stopBlinking();
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrackIndex);
					if (item != null && item.isRemote() &&
						(cacheService == null ||
						 !cacheService.isCached(item.uri))) {
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}

	/**
	 * Resets both the bar and the current time label, looking the bar up again if the field was
	 * cleared.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * Returns the bar's progress in milliseconds, or 0 when there is no bar, so plays start from
	 * the beginning in that case.
	 */
	private int getSeekPosition() {
		int seekPosition = 0;
		final SeekBar seekBar = getSeekBar();
		if (seekBar != null) {
			seekPosition = seekBar.getProgress();
		}
		return seekPosition;
	}
	
	/**
	 * Queued and downloading both count, so cancel is offered as soon as a download is requested.
	 */
	private boolean isQueued(String filename) {
		if (cacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status = cacheService.getStatus(filename);
		return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
	}
	
	/**
	 * Every status except queued, downloading, downloaded and playing allows a download, including
	 * paused, streaming and error. A missing cache service allows none.
	 */
	private boolean isDownloadable(String filename) {
		if (cacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status = cacheService.getStatus(filename);
		return status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING &&
			status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
	}

	private boolean isDownloading(String filename) {
		if (cacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status = cacheService.getStatus(filename);
		return status == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * Stricter than hasActivePlayback: the service must hold this playlist and be on the shown
	 * index.
	 */
	private boolean isThisTrackActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrackIndex;
	}

	/**
	 * Compares the playlist's own current index, not the service's, with the shown index.
	 */
	private boolean isCurrentIndex() {
		return playlist != null && (playlist.getCurrentIndex() == currentTrackIndex);
	}

	private void showTrack(int trackIndex) {
		// An index without an item is ignored, so the previously shown episode stays. Otherwise
		// the index is stored first, because the status, progress and menu refreshes below all
		// read it.
		if (playlist != null) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				currentTrackIndex = trackIndex;
				String title = audioItem.title;
				String description = audioItem.description;
				String date = "";
				if (audioItem.date != null && audioItem.date.length() > 0) {
					Date parsedDate = DateParser.parse(audioItem.date);
					Date currentDate = new Date();
					if (parsedDate != null) {
						// A readable date shows relative to now in abbreviated form; an unreadable
						// one shows as given.
						date = DateUtils.getRelativeTimeSpanString(
							parsedDate.getTime(),
							currentDate.getTime(), 
							DateUtils.MINUTE_IN_MILLIS,
							DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = audioItem.date;
					}
				}
				TextView text = (TextView)findViewById(R.id.title_text);
				if (text != null) {
					text.setText(title);
				}
				text = (TextView)findViewById(R.id.track_text);
				if (currentTrackIndex != -1 && playlist != null) {
					// Positions are shown one-based. For example, index 0 in a 12-item playlist
					// gives x_of_y with 1 and 12.
					String trackInfo = getString(R.string.x_of_y, currentTrackIndex+1, playlist.size());
					if (text != null) {
						text.setText(trackInfo);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				text = (TextView)findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (text != null) {
						text.setText(date);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				text = (TextView)findViewById(R.id.description_text);
				String infoDescription = description;
				if (infoDescription == null) {
					infoDescription = getString(R.string.no_description);
				}
				if (text != null) {
					text.setText(infoDescription);
				}
				
				String artist = "";
				TextView heading = (TextView)findViewById(R.id.artist_heading);
				View line = findViewById(R.id.artist_line);
				text = (TextView)findViewById(R.id.artist_text);
				if (artist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(artist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				refreshCacheStatus(audioItem.uri);
				// The download bar stays up only while the file is downloading.
				if (getCacheStatus(audioItem.uri) != CacheItem.CacheStatus.DOWNLOADING) {
					hideDownloadProgress();
				}
				
				if (audioItem.duration > 0) {
					setTotalTime(FormatUtils.formatDuration(audioItem.duration));
					if (getSeekBar() != null) {
						// Item durations are multiplied by 1000 to match the millisecond positions
						// the bar uses elsewhere. For example, 90 gives a range of 90000.
						seekBar.setMax(audioItem.duration * 1000);
					}
				}
				restoreCacheProgress(audioItem.uri);
				updateGotoMenu();
				updateMenuItems();
				// Runs last so the live service state can override the cache status just shown.
				syncWithService();
				getString(R.string.Podcast_1604906226_e0f87a7170_activity_title);
				new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, sourceId)).append(")");
			}
		}
	}

	private CacheItem.CacheStatus getCacheStatus(String filename) {
		return (cacheService != null) ? cacheService.getStatus(filename) : CacheItem.CacheStatus.NONE;
	}

	/**
	 * Goto shows when a track is shown, the service holds this playlist, and the playlist's
	 * current index differs from the shown one. The menu is invalidated only when the visibility
	 * actually changes.
	 */
	private void updateGotoMenu() {
		if (gotoCurrentItem != null) {
			boolean oldVisibility = gotoCurrentItem.isVisible();
			boolean newVisibility = false;
			if (audioService != null) {
				if (currentTrackIndex != -1 && hasActivePlayback()) {
					newVisibility = !isCurrentIndex();
				}
			}
			if (oldVisibility != newVisibility) {
				gotoCurrentItem.setVisible(newVisibility);
				supportInvalidateOptionsMenu();
			}
		}
	}

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	@Override
	protected final void applyColors(int headerColor, int textColor) {
		// A header colour of -1 keeps the current backgrounds; any other value paints the controls
		// and the episode header.
		if (headerColor != -1) {
			this.headerColor = headerColor;
			LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(headerColor);
			}
			layout = (LinearLayout)findViewById(R.id.episode_header);
			if (layout != null) {
				layout.setBackgroundColor(headerColor);
			}
		}
		applyColor(textColor);
	}

	private void applyColor(int textColor) {
		// With -1, the toolbar theme's text colour is used when the theme attribute resolves.
		// Otherwise the previous colour stays and is reapplied.
		if (textColor == -1) {
			int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarThemeId != 0) {
				Context toolbarTheme = ThemeUtils.getThemedContext(this, toolbarThemeId);
				textColor = ThemeUtils.getTextColor(toolbarTheme);
				this.textColor = textColor;
			}
		} else {
			this.textColor = textColor;
		}
		ImageView buttonText = (ImageView)findViewById(R.id.play);
		if (buttonText != null) {
			// SRC_IN tints the play and pause icons with the text colour while keeping their
			// shapes.
			buttonText.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
		}
		buttonText = (ImageView)findViewById(R.id.pause);
		if (buttonText != null) {
			buttonText.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
		}
		TextView text = (TextView)findViewById(R.id.time_current);
		if (text != null) {
			text.setTextColor(this.textColor);
		}
		text = (TextView)findViewById(R.id.status_text);
		if (text != null) {
			text.setTextColor(this.textColor);
		}
		text = (TextView)findViewById(R.id.time_total);
		if (text != null) {
			text.setTextColor(this.textColor);
		}
		text = (TextView)findViewById(R.id.track_text);
		if (text != null) {
			text.setTextColor(this.textColor);
		}
		text = (TextView)findViewById(R.id.date_text);
		if (text != null) {
			text.setTextColor(this.textColor);
		}
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604906226_e0f87a7170_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// Ads for this screen depend on the shared licenseGate helper, queried with the key
		// "none".
		return licenseGate.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this,
		(LinearLayout)findViewById(R.id.contentAdLayout));
	}

}
