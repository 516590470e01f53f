/*
 * Shows one podcast episode from a shared playlist and drives its playback, caching and download
 * through two bound services. onStart loads the playlist, binds AudioService and
 * AudioCacheService, and registers three local broadcast receivers; onStop undoes each of these.
 * Play, pause and menu actions either call a bound service directly or, when it is not bound, send
 * it an intent with the same request. Service broadcasts come back through the receivers, which
 * act only when the URL they carry equals the shown track's URL (getCurrentUrl). They then update
 * the status text, seek bar, play/pause buttons and menu visibility. Almost every method reads the
 * shared fields playlist, trackIndex, audioService and audioCacheService.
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

/**
 * Episode screen that reports itself as a home activity and uses player type 2 in every intent and
 * service call that carries a player type.
 */
public class Podcast_1604923320_caf0aa0b0a_Episode extends MivorioActivity {
	/**
	 * Static, so every instance shares it. When false, onPrepareOptionsMenu hides the download,
	 * cancel and delete items, and the context menu leaves out its two download entries.
	 */
	private static boolean downloadAllowed = true;

    /**
     * Static helper whose isEnabled answer becomes the result of isAdEnabled.
     */
    private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();

    @Override
    protected final boolean isHomeActivity() {
    	return true;
    }

	/**
	 * Set in onCreateOptionsMenu and null until the options menu has been inflated, so every
	 * method that touches a menu item checks for null first.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem, cancelDownloadItem, deleteItem;

	/**
	 * Filled by audioConnection from the binder's weak reference. audioBindRequested records that
	 * bindService was called, so onStart does not bind twice before the connection arrives, and
	 * onStop knows it must unbind.
	 */
	private AudioService audioService;
	private boolean audioBound, audioBindRequested;
	private AudioServiceReceiver audioReceiver;

	/**
	 * Cache service handle and flags, kept the same way as the audio ones; the cache receiver and
	 * the file downloader receiver are registered in onStart and unregistered in onStop.
	 */
	private AudioCacheService audioCacheService;
	private boolean cacheBound, cacheBindRequested;
	private AudioCacheServiceReceiver cacheReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;

	/**
	 * Last primary colour passed to applyColors, used as the background of the controls and the
	 * header.
	 */
	private int backgroundColor;
	/**
	 * Index of the shown item in playlist, or -1 when none is shown. showTrack sets it only after
	 * it finds an item at that index, and onSaveInstanceState stores it under "Track".
	 */
	private int trackIndex = -1;
	/**
	 * When true, the share action is forced onto the toolbar; when false, onCreateOptionsMenu
	 * removes it.
	 */
	private boolean shareEnabled = true;
	/**
	 * Visibility of the current-time text for the next blink tick; the blink runnable flips it
	 * after each tick.
	 */
	private boolean blinkVisible;
	/**
	 * Replaced in onStart from PodcastPreferences. It decides whether playEpisode streams an
	 * uncached item or starts a download of it.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Playlist playlist;
	/**
	 * Position of this podcast's activity class in the app's activity list, looked up once in
	 * onCreate while it is still -1.
	 */
	int selectedIndex = -1;
	/**
	 * Runs the delayed status restore that follows a DELETED broadcast.
	 */
	private final Handler handler = new Handler();
	/**
	 * Default tint for buttons and texts, kept until applyTintColor resolves a theme colour or
	 * receives an accent colour.
	 */
	private int tintColor = 0xDFFFFFFF;
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Views are looked up lazily and cached. onStop clears statusText and seekBar so that they are
	 * looked up again after the next start.
	 */
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView statusText;
	private ProgressBar downloadProgress;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/**
	 * Plays the shown track with the preferred player type; used by the play button and by the
	 * buttons container while playback is not running.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			playEpisode(playerType);
            getString(R.string.Podcast_1604923320_caf0aa0b0a_activity_title);
		}
	}

	/**
	 * Pauses only when the service is on this exact track; used by the pause button and by the
	 * buttons container while playing.
	 */
	private PauseClickListener pauseClickListener = new PauseClickListener();
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			pausePlayback();
		}
	}

	/**
	 * Runs when the audio service binds and reconciles this screen's playlist with the one the
	 * service holds.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// The binder holds only a weak reference. If it is already cleared, the method returns
			// without marking the service as bound.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			if (audioService == null)
				return;
			audioBound = true;

			// Runs before the playlists are reconciled, so the seek bar first reflects whatever
			// the service is playing.
			updateSeekBar();

			if (playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// If the service has nothing queued, it takes this playlist and player type 2, so
				// later STATE_CHANGED broadcasts pass this screen's player type check.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				else {
					// When both lists are the same, the screen keeps the service's instance, so
					// the current index and state it reads afterwards are the service's own.
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
					}
					else {
						// A different playlist that is preparing, playing or paused is left
						// untouched, so opening this screen never interrupts other playback.
						switch (servicePlaylist.state) {
							case Preparing:
							case Playing:
							case Paused:
								break;

							default:
								// Only hand this playlist to the service when it is not preparing,
								// playing or paused.
								audioService.setPlaylist(playlist);
								audioService.playerType = 2;
								break;
						}
					}
				}

				// Asks for onPrepareOptionsMenu to run again, because the go-to-current item
				// depends on audioService, which has just been set.
				supportInvalidateOptionsMenu();

				// When the service is paused on the shown track, the current time starts blinking
				// at once, instead of only after the next state broadcast.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex &&
						audioService.state == AudioService.PlaybackState.Paused) {
					AudioItem item = playlist.getCurrentItem();
					if (item != null && item.isSameAs(audioService.getCurrentItem()))
						startBlink();
				}
			}
			else {
				// Adopt the service's playlist if it belongs to this podcast.
				Playlist servicePlaylist = audioService.getPlaylist();
				// With no playlist of its own, the screen adopts the service's playlist only when
				// it came from this player type and its activityClassName equals this class or its
				// activityName occurs in the class name.
				if (servicePlaylist != null && servicePlaylist.size() > 0 &&
						audioService.getPlayerType() == 2) {
					// The runtime class name of this activity is compared with the names the
					// service stored in the playlist.
					String className = Podcast_1604923320_caf0aa0b0a_Episode.this.getClass().getName();
					if (className.equals(servicePlaylist.activityClassName) ||
							className.contains(servicePlaylist.activityName)) {
						playlist = servicePlaylist;
						// Shows the service's current item, so the screen opens on whatever is
						// already playing for this podcast.
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			// Called when the service process goes away. The flags are cleared so that onStart can
			// bind again.
			audioBound = false;
			audioService = null;
		}
	};

	/**
	 * Runs when the cache service binds. It selects this podcast's cache file and restores the
	 * shown track's status and position.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// cacheBound becomes true even when the weak reference is empty, so onStop still
			// unbinds the connection.
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheBound = true;

			if (audioCacheService != null) {
				// Merges the shared cache file into the current one and then selects this
				// podcast's own file. onStart repeats the same pair when the service is already
				// bound.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604923320_caf0aa0b0a_cache.dat");

				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						// If the service is playing this track, the stored position is not
						// restored, so the live position set by updateSeekBar is not overwritten.
						refreshCacheStatus(item.uri);
						boolean songIsPlaying = audioService != null &&
								playlist.isSamePlaylist(audioService.getPlaylist()) &&
								audioService.currentIndex == trackIndex;
						if (!songIsPlaying)
							restoreCachedProgress(item.uri);
					}
					// Download, cancel and delete visibility depends on cache state, which is only
					// known now.
					updateMenuItems();
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			cacheBound = false;
			audioCacheService = null;
		}
	};

	/**
	 * Returns the cache status unless it is NONE or the service is unbound, in which case it
	 * returns the default. Example: a cached item whose status is DOWNLOADED keeps that status,
	 * while an unknown URL with default PLAYING gives PLAYING.
	 */
	private CacheItem.CacheStatus resolveStatus(String url, CacheItem.CacheStatus defaultStatus) {
		CacheItem.CacheStatus status = audioCacheService != null
				? audioCacheService.getStatus(url) : CacheItem.CacheStatus.NONE;
		return status != CacheItem.CacheStatus.NONE ? status : defaultStatus;
	}

	/**
	 * startService keeps the service running after this screen unbinds. A bind is only requested
	 * when none exists; when already bound, the seek bar is refreshed at once, because no
	 * connection callback will come.
	 */
	private void startAndBindAudio(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			return;
		}
		updateSeekBar();
	}

	/**
	 * Chooses how to play the shown track, checking in this order: local file or asset, live or
	 * non-downloadable (ignored), no cache service (toast), already cached, streaming preference,
	 * and finally a download.
	 */
	private void playEpisode(PlayerType type) {
		if (playlist == null || !playlist.isValidIndex(trackIndex))
			return;

		// The playlist and player type are handed over before the PLAY intent, so the service
		// resolves TRACK_INDEX against this list.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}

		AudioItem item = playlist.getItem(trackIndex);
		if (item == null)
			return;

		// Local files and assets play directly and never go through the cache or the download
		// checks below.
		if (item.isLocalFile() || item.isAsset()) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			// The seek bar progress, in milliseconds, becomes the start position. It is also
			// stored in the cache, so the track resumes there later.
			int position = getSeekProgress();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
			if (audioCacheService != null)
				audioCacheService.setPosition(item.uri, position);
			updateStatusText(CacheItem.CacheStatus.PLAYING);
			startAndBindAudio(intent);
			return;
		}

		// Live streams and non-downloadable items return here without feedback.
		if (item.isLiveStream() || !item.isDownloadable())
			return;

		// Every path below needs the cache service, so without it the user sees an error and
		// nothing plays.
		if (audioCacheService == null) {
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			return;
		}

		// A cached item plays from the cache. The status shows STREAMING only if the service is
		// already streaming this same URL; otherwise it shows PLAYING.
		if (audioCacheService.isCached(item.uri)) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int position = getSeekProgress();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
			audioCacheService.setPosition(item.uri, position);
			updateStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)
					&& audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
			startAndBindAudio(intent);
			return;
		}

		// With the stream preference, an uncached item is played through the service. The status
		// reads PLAYING only when the service is already playing this same URL from a local file.
		if (type == PlayerType.STREAM) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int position = getSeekProgress();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
			audioCacheService.setPosition(item.uri, position);
			updateStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)
					&& audioService.isPlayingLocalFile() ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
			startAndBindAudio(intent);
			return;
		}

		// Download preference: a download starts only when canDownload allows it, the URL is not
		// empty and storage is available. The seek position is stored first, so playback can start
		// there later.
		if (canDownload(item.uri)) {
			String url = item.uri;
			if (url != null && url.length() > 0) {
				if (StorageUtils.isStorageAvailable()) {
					audioCacheService.setPosition(item.uri, getSeekProgress());
					if (!audioCacheService.download(url, true))
						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
					return;
				}
				// Shown when the URL is usable but external storage is not available.
				Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Stores a status for url. When the service is playing this exact track, the current playback
	 * position is stored with it; otherwise the -1 marker makes it store the status alone.
	 */
	private void saveCacheStatus(String url, CacheItem.CacheStatus status) {
		if (url != null && audioCacheService != null && playlist != null) {
			int position = isPlayingThisTrack() ? audioService.getPosition() : -1;
			if (position != -1) {
				audioCacheService.setPositionAndStatus(url, position, status);
				return;
			}
			audioCacheService.setStatus(url, status);
		}
	}

	/**
	 * The activity class names come from a string-array resource.
	 */
	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

///////////////////////////////////////////////////////////////////////////
// Activity Lifecycle Methods
///////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedState) {
		// The local broadcast manager is fetched first, because onStart registers all three
		// receivers through it.
		super.onCreate(savedState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604923320_caf0aa0b0a_activity_title);

		// Inflates the episode controls into the stub. NO_ID lets the inflated root keep its own
		// id instead of taking the stub's id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(View.NO_ID);
			View stubView = stub.inflate();
			if (stubView == null)
				stub.setVisibility(View.GONE);
		}

		// A long press on the play button, the pause button or the buttons container opens the
		// episode context menu.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// The class lookup runs only while the value is still the initial -1.
		if (selectedIndex == -1) selectedIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604923320_caf0aa0b0a");

		// Restores the shown index. On a new instance playlist is still null here, so showTrack is
		// left to onStart, which prefers this restored index over the intent extra.
		if (savedState != null) {
			trackIndex = savedState.getInt("Track");
			if (playlist != null && trackIndex != -1)
				showTrack(trackIndex);
		}

		// Replaces the playlist with the manager's one and shows the index from the launch intent;
		// -1 makes showTrack do nothing.
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604923320_caf0aa0b0a_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Volume keys on this screen change the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 makes applyTintColor use the toolbar theme's text colour.
		applyTintColor(-1);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Stops the blink timer so that it does not keep toggling a view after the activity is gone.
	 */
	@Override
	public void onDestroy() {
		if (blinkTimer != null) blinkTimer.stop();
		super.onDestroy();
	}

	/**
	 * A reused instance takes the new intent. The playlist is replaced only when the manager has
	 * one, and an index of -1 keeps the current track.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist newPlaylist = Podcast_1604923320_caf0aa0b0a_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
				playlist = newPlaylist;
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
				showTrack(trackIndex);
		}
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
	public void onResume() {
		super.onResume();
	}

	/**
	 * Saved under the same "Track" key that onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Track", trackIndex);
	}

	/**
	 * Loads the playlist, shows a track, binds both services and registers the receivers. onStop
	 * reverses each of these steps.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (playlist == null)
			playlist = Podcast_1604923320_caf0aa0b0a_PlaylistManager.getCurrentPlaylist();
		if (playlist != null) {
			// An index already set (restored or kept from an earlier start) wins over the launch
			// intent's TRACK_INDEX.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1)
						showTrack(index);
				}
			}
		}

		// Read again on each start, so a change made in the preferences screen applies when the
		// user returns.
		playerType = PodcastPreferences.getPlayerType(this);

		// The audio service is only bound here; startService is called later by startAndBindAudio
		// when something is played.
		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is started and bound. BIND_IMPORTANT raises the priority of the bound
		// service.
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound && audioCacheService != null){
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604923320_caf0aa0b0a_cache.dat");
		}

		// Receivers are created and registered only when the field is null. onStop nulls them, so
		// each start registers one instance of each.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				localBroadcastManager.registerReceiver(audioReceiver, filter);
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null)
				localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null)
				localBroadcastManager.registerReceiver(cacheReceiver, filter);
		}

		// Shows position and buttons from whatever is known so far. It does nothing until the
		// audio service is bound.
		updateSeekBar();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The cache service is released before its connection is unbound.
		AudioCacheService.release(this, audioCacheService);

		// Unbinds even if the connection never arrived, because bindService was called whenever
		// audioBindRequested is set.
		if (audioBound || audioBindRequested) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
			audioService = null;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}

		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (fileDownloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Cleared so that the next start looks these views up again, and so progressUpdater stops
		// rescheduling because seekBar is null.
		statusText = null;
		seekBar = null;
	}

///////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu == null)
			return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Without the cache service or a playlist, the menu has only its header.
		if (audioCacheService == null || playlist == null) return;

		AudioItem item = playlist.getItem(trackIndex);
		// Downloadable but not yet cached: offer download, cancel, stream, pause and stop as the
		// cache and player state allow.
		if (item != null && item.isDownloadable() && !audioCacheService.isCached(getCurrentUrl())) {
			if (downloadAllowed && canDownload(getCurrentUrl())) {
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}

			if (isQueuedOrDownloading(getCurrentUrl()))
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);

			// Stream is offered only when the cache reports none of streaming, downloading,
			// downloaded, playing or paused for this URL.
			boolean offerStream = false;
			if (audioCacheService != null) {
				CacheItem.CacheStatus status = audioCacheService.getStatus(getCurrentUrl());
				offerStream = status != CacheItem.CacheStatus.STREAMING &&
						status != CacheItem.CacheStatus.DOWNLOADING &&
						status != CacheItem.CacheStatus.DOWNLOADED &&
						status != CacheItem.CacheStatus.PLAYING &&
						status != CacheItem.CacheStatus.PAUSED;
			}
			if (offerStream)
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);

			if (isPlayingThisTrack() && audioService.isPlaying())
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
		}
		else if (audioService == null) {
			if (!isPlayingThisTrack() || !audioService.isPlaying())
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
		}
		else {
			if (!isPlayingThisTrack() || !audioService.isPlaying())
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
			if (isPlayingThisTrack() && audioService.isPlaying())
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
		}

		// Rewind needs a seek bar that is past zero.
		if (seekBar != null && seekBar.getProgress() > 0)
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);

		// Delete is added whenever the URL is cached, whichever branch above ran.
		if (audioCacheService.isCached(getCurrentUrl()))
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
	}

	/**
	 * Adds an item only if its id is not already present, so an id that several branches can add
	 * appears once.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int stringId) {
		if (menu.findItem(itemId) == null)
			menu.add(Menu.NONE, itemId, Menu.NONE, stringId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the options menu and keeps the download, cancel, delete and go-to items, so
        // later code can toggle them without a menu reference.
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
        }
        else {
            menu.removeItem(R.id.share);
        }

		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Go-to-current is shown only when the service plays this same playlist and its current index
	 * differs from the shown one. Example: the service is on index 4 while the screen shows index
	 * 2, so the item is visible.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null) {
			if (playlist == null || audioService == null) {
				gotoCurrentItem.setVisible(false);
			}
			else {
				boolean playerPlaylistIsSame = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(playerPlaylistIsSame &&
						currentIndex != -1 &&
						currentIndex != trackIndex);
			}
		}

		// Without downloads allowed, the cache service or a playlist, all three download items are
		// hidden.
		if (!downloadAllowed || audioCacheService == null || playlist == null) {
			if (downloadItem != null) downloadItem.setVisible(false);
			if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
			if (deleteItem != null) deleteItem.setVisible(false);
		}
	    else {
			String url = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			// Download and cancel only apply to a downloadable item that is not cached; delete
			// applies once it is cached.
			boolean canShow = item != null && item.isDownloadable() &&
					!audioCacheService.isCached(url);
			if (downloadItem != null)
				downloadItem.setVisible(canShow && canDownload(url));
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(canShow && isQueuedOrDownloading(url));
			if (deleteItem != null)
				deleteItem.setVisible((item != null) && item.isDownloadable() && audioCacheService.isCached(getCurrentUrl()));
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids 11 to 19 match those added in onCreateContextMenu. Cases ending in break reach the
		// final return true; the others return at once.
		switch (item.getItemId()) {
			case 11: { // Download and play
				if (playlist == null) return true;
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem == null) return true;
				// A fresh request code keeps this PendingIntent apart from earlier ones, since
				// PendingIntents with the same request code and an equal intent are shared.
				int postPlaybackActionRequestCode = RequestCodes.next();
				PendingIntent intent = Podcast_1604923320_caf0aa0b0a.buildPlayPendingIntent(this, playlist, trackIndex,
						audioItem.title, postPlaybackActionRequestCode);
				if (audioCacheService != null)
					audioCacheService.download(getCurrentUrl(), false, true, intent);
				else {
					Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
					startService(downloadIntent);
				}
			}
			break;

			// Plain download without autoplay. It goes through the bound service, or through a
			// DOWNLOAD intent when the service is not bound.
			case 12: { // Download
				if (audioCacheService != null)
					audioCacheService.download(getCurrentUrl(), false);
				else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
			}
			return true;

			// Cancel works only through a bound cache service; otherwise the item does nothing.
			case 13: { // Cancel download
				if (audioCacheService != null)
					audioCacheService.cancelDownload(getCurrentUrl());
			}
			return true;

			case 14: { // Stream
				playEpisode(PlayerType.STREAM);
			}
			break;

			case 15: { // Play
				playEpisode(playerType);
			}
			break;

			case 16: { // Pause
				// Pause acts only on the track this screen shows.
				if (isPlayingThisTrack())
					pausePlayback();
			}
			return true;

			case 17: { // Stop
				// Stop acts on the whole playlist, so it applies while the service plays any item
				// of it.
				if (isPlayingThisPlaylist()) {
					startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
			}
			return true;

			// Seeks the service to 0 and stores 0 for the playlist's current item. The seek bar
			// and time text are reset only if that item is the shown one.
			case 18: { // Rewind
				if (isPlayingThisPlaylist()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null)
							audioCacheService.setPosition(audioItem.uri, 0);
					}
					if (getSeekBar() != null && isPlayingThisTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			return true;

			case 19: { // Delete from cache
				if (audioCacheService != null)
					audioCacheService.delete(getCurrentUrl());
				else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
			}
			return true;

			default:
				return super.onContextItemSelected(item);
		}
        getString(R.string.Podcast_1604923320_caf0aa0b0a_activity_title);
		return true;
	}

	/**
	 * Options menu actions. Download, delete, stop and rewind repeat the context-menu logic for
	 * the same URL.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.download: {
				if (audioCacheService != null)
					audioCacheService.download(getCurrentUrl(), false);
				else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}

			case R.id.cancel_download: {
				if (audioCacheService != null)
					audioCacheService.cancelDownload(getCurrentUrl());
				return true;
			}

			case R.id.delete: {
				if (audioCacheService != null)
					audioCacheService.delete(getCurrentUrl());
				else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				return true;
			}

			case R.id.stop: {
				if (isPlayingThisPlaylist()) {
					startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				return true;
			}

			case R.id.rewind:{
				if (isPlayingThisPlaylist()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null)
							audioCacheService.setPosition(audioItem.uri, 0);
					}
					if (getSeekBar() != null && isPlayingThisTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			}

			// Jumps to the playlist's current index, or shows a toast when there is no playlist or
			// no current track.
			case R.id.goto_current_track: {
				if (playlist == null) {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					return true;
				}
				int index = playlist.getCurrentIndex();
				if (index != -1)
					showTrack(index);
				else
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			return true;

			// Builds share text as the title, then artist, album and date in brackets when any
			// exists, then the URI. Example: title T, artist A, no album and a parsable date D
			// give "T (A, D) uri".
			case R.id.share: {

					String shareText = getTitle().toString();
					String title = "";
					String album = "";
					String artist = "";
					String date = "";

					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							title = audioItem.title;
							artist = audioItem.artist;
							album = audioItem.album;
							date = audioItem.date;
							boolean showArtist = artist != null && artist.length() > 0;
							boolean showAlbum = album != null && album.length() > 0;
							boolean showDate = date != null && date.length() > 0;
							if (showArtist || showAlbum || showDate) {
								title += " (";

								if (showArtist) {
									title += artist;
									if (showAlbum)
										title += ", " + album;
									if (showDate) {
										// An unparsable date is left out, so date-only metadata
										// can produce empty brackets, as in "T () uri".
										Date dateValue = DateParser.parse(date);
										if (dateValue != null)
											title += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
								else if (showAlbum) {
									title += album;
									if (showDate) {
										Date dateValue = DateParser.parse(date);
										if (dateValue != null)
											title += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
								else if (showDate) {
									Date dateValue = DateParser.parse(date);
									if (dateValue != null)
										title += DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}

								title += ")";
							}
							title += " " + audioItem.uri;
						}
						// With a playlist but no item at trackIndex, title is still empty, so the
						// shared text is empty rather than the activity title.
						shareText = title;
					}
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					// The text goes into the listening_to format string and is sent as plain text
					// with ACTION_SEND.
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
					startActivity(intent);
					return true;
			    }

			case R.id.preferences: {
				// Opens the podcast preferences. The player type chosen there is read again in
				// onStart.
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			}

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604923320_caf0aa0b0a_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		return licenseChecker.isEnabled(this, "none");
	}

	@Override
	protected final void applyColors(int primaryColor, int accentColor) {
		// -1 means no primary colour, and the current backgrounds are kept.
		if (primaryColor != -1) {
			backgroundColor = primaryColor;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null)
				layout.setBackgroundColor(backgroundColor);
			layout = (LinearLayout) findViewById(R.id.episode_header);
			if (layout != null)
				layout.setBackgroundColor(backgroundColor);
		}

		applyTintColor(accentColor);
	}

	/**
	 * With -1, the tint comes from the toolbar theme's text colour; if that attribute is missing,
	 * the previous tintColor stays. SRC_IN paints the icons entirely in the tint.
	 */
	private void applyTintColor(int accentColor) {
		if (accentColor == -1) {
			int styleResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (styleResId != 0) {
				tintColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, styleResId));
			}
		}
		else {
			tintColor = accentColor;
		}

		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null)
			playButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

		TextView textView = (TextView) findViewById(R.id.time_current);
		if (textView != null)
			textView.setTextColor(tintColor);
		textView = (TextView) findViewById(R.id.status_text);
		if (textView != null)
			textView.setTextColor(tintColor);
		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null)
			textView.setTextColor(tintColor);
		textView = (TextView) findViewById(R.id.track_text);
		if (textView != null)
			textView.setTextColor(tintColor);
		textView = (TextView) findViewById(R.id.date_text);
		if (textView != null)
			textView.setTextColor(tintColor);
	}

	/**
	 * True unless the URL is queued, downloading, downloaded or playing. For example NONE or
	 * CANCELLED allow a download. Without the cache service it is false.
	 */
	private boolean canDownload(String url) {
		if (audioCacheService == null)
			return false;
		CacheItem.CacheStatus status = audioCacheService.getStatus(url);
		return status != CacheItem.CacheStatus.QUEUED &&
				status != CacheItem.CacheStatus.DOWNLOADING &&
				status != CacheItem.CacheStatus.DOWNLOADED &&
				status != CacheItem.CacheStatus.PLAYING;
	}

	/**
	 * Queued or downloading. onCreateContextMenu and onPrepareOptionsMenu use it to decide whether
	 * cancel is shown.
	 */
	private boolean isQueuedOrDownloading(String url) {
		if (audioCacheService == null)
			return false;
		CacheItem.CacheStatus status = audioCacheService.getStatus(url);
		return status == CacheItem.CacheStatus.QUEUED ||
				status == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * Only DOWNLOADING counts here, so updateMenuItems shows cancel for running downloads only.
	 */
	private boolean isDownloading(String url) {
		if (audioCacheService == null)
			return false;
		CacheItem.CacheStatus status = audioCacheService.getStatus(url);
		return status == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * Shows the item at trackIndex and makes it current. An index with no item leaves the screen
	 * and the field unchanged.
	 */
	private void showTrack(int trackIndex) {
		if (playlist == null)
			return;

		AudioItem audioItem = playlist.getItem(trackIndex);
		if (audioItem == null)
			return;

		this.trackIndex = trackIndex;

		String title = audioItem.title;
		String description = audioItem.description;
		String dateString = (audioItem.date != null && audioItem.date.length() > 0)
				? audioItem.date : "";

		// A parsable date becomes a relative span measured from now with minute resolution. An
		// unparsable one is shown as it is.
		if (dateString != null && dateString.length() > 0) {
			Date date = DateParser.parse(audioItem.date);
			Date now = new Date();
			if (date != null) {
				CharSequence duration = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
				dateString = duration.toString();
			}
			else {
				dateString = audioItem.date;
			}
		}

		TextView textView = (TextView) findViewById(R.id.title_text);
		if (textView != null)
			textView.setText(title);

		textView = (TextView) findViewById(R.id.track_text);
		if (this.trackIndex != -1 && playlist != null) {
			// The counter is 1-based. Example: index 0 of a 12-item playlist gives the arguments 1
			// and 12.
			String trackText = getString(R.string.x_of_y,
					this.trackIndex + 1, playlist.size());
			if (textView != null) {
				textView.setText(trackText);
				textView.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (textView != null)
				textView.setVisibility(View.GONE);
		}

		textView = (TextView) findViewById(R.id.date_text);
		if (dateString != null && dateString.length() > 0) {
			if (textView != null) {
				textView.setText(dateString);
				textView.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (textView != null)
				textView.setVisibility(View.GONE);
		}

		textView = (TextView) findViewById(R.id.description_text);
		if (textView != null)
			textView.setText(description != null ? description : getString(R.string.no_description));

		textView = (TextView) findViewById(R.id.artist_heading);
		View lineView = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);
		String artist = "";
		if (artist != null && artist.length() > 0) {
			if (textView != null)
				textView.setVisibility(View.VISIBLE);
			if (lineView != null)
				lineView.setVisibility(View.VISIBLE);
			if (artistText != null) {
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (textView != null)
				textView.setVisibility(View.GONE);
			if (lineView != null)
				lineView.setVisibility(View.GONE);
			if (artistText != null)
				artistText.setVisibility(View.GONE);
		}

		// The status text follows the new track's cache status right away.
		refreshCacheStatus(audioItem.uri);

		// The download bar stays visible only while this track is downloading.
		if (getCacheStatus(audioItem.uri) != CacheItem.CacheStatus.DOWNLOADING)
			hideDownloadProgress();

		// Duration is in seconds and the seek bar works in milliseconds. Example: 90 gives a max
		// of 90000.
		if (audioItem.duration > 0) {
			setTotalTime(FormatUtils.formatDuration(audioItem.duration));
			if (getSeekBar() != null) {
				seekBar.setMax(audioItem.duration * 1000);
			}
		}

		// Runs after the max is set, because a SeekBar clamps progress to its max, and an old
		// smaller max would cut off the restored position.
		restoreCachedProgress(audioItem.uri);

		updateGotoItem();
		updateMenuItems();
		refreshPlaybackUi();

		final String activityTitle = getString(R.string.Podcast_1604923320_caf0aa0b0a_activity_title);
		final String appTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, selectedIndex) + ")";
	}

	/**
	 * getCurrentUrl returns an empty string when no item is shown, and an empty or null url never
	 * counts as a match.
	 */
	private boolean isCurrentTrack(String url) {
		return (url != null) && (url.length() > 0) && url.equals(getCurrentUrl());
	}

	private CacheItem.CacheStatus getCacheStatus(String url) {
		return audioCacheService != null
				? audioCacheService.getStatus(url) : CacheItem.CacheStatus.NONE;
	}

	private void setStatusMessage(String message) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(message);
	}

	/**
	 * STOPPED and READY clear the text; every other status shows its label.
	 */
	private void updateStatusText(CacheItem.CacheStatus status) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY)
				statusText.setText("");
			else
				statusText.setText(status.getLabel(this));
		}
	}

	private void refreshCacheStatus(String url) {
		if (audioCacheService != null)
			updateStatusText(audioCacheService.getStatus(url));
	}

	/**
	 * Shows either play or pause, and points the container's click at the opposite action.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		if (playButton != null)
			playButton.setVisibility(!playing ? View.VISIBLE : View.GONE);
		if (pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	/**
	 * Progress in milliseconds, or 0 when there is no seek bar.
	 */
	private int getSeekProgress() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	/**
	 * Empty string when there is no playlist or no item at trackIndex; the receivers compare
	 * broadcast URLs against this value.
	 */
	private String getCurrentUrl() {
		if (playlist != null) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null)
				return audioItem.uri;
		}
		return "";
	}

	/**
	 * PAUSED is stored in the cache before the PAUSE intent is sent, so the cache status already
	 * reads paused when the service reacts.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null) {
			boolean isPlayingThisTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
					audioService.currentIndex == trackIndex;
			if (isPlayingThisTrack) {
				if (audioCacheService != null) {
					audioCacheService.setStatus(getCurrentUrl(), CacheItem.CacheStatus.PAUSED);
				}
				startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
			}
		}
	}

	/**
	 * Same playlist as the service, at any index.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Same playlist and the service's current index is the shown one.
	 */
	private boolean isPlayingThisTrack() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex;
	}

	/**
	 * Compares with the playlist's own current index, which can differ from the service's when the
	 * playlists differ.
	 */
	private boolean isCurrentIndex() {
		return playlist != null &&
				playlist.getCurrentIndex() == trackIndex;
	}

	private SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}

	private void setCurrentTime(String time) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	/**
	 * Zero or negative progress puts the seek bar back to 0.
	 */
	private void restoreCachedProgress(String url) {
		// Nothing happens while the cache service is unbound.
		if (audioCacheService != null) {
			int position = audioCacheService.getPosition(url);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTime(FormatUtils.formatMilliseconds(position));
			} else {
				resetSeekBar();
			}
		}
	}

	/**
	 * Looks the seek bar up again on every call. A prepared service on this track supplies max,
	 * position and times; otherwise the cached position is used. Needs the audio service bound.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isPlayingThisPlaylist = playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isPlayingThisTrack = isPlayingThisPlaylist && audioService.currentIndex == trackIndex;
			if (audioService.isPrepared() && isPlayingThisTrack) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				setTotalTime(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");
				if (audioService.isPlaying()) {
					// Starts the one-second refresh loop only while the service is playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				// Other tracks show their stored cache position. Without one, or without the cache
				// service, progress is 0.
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
				if (audioCacheService != null && item != null) {
					int position = audioCacheService.getPosition(item.uri);
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else {
					seekBar.setProgress(0);
				}
			}
			// The listener is replaced on each call. Only user drags count: they seek the service
			// if it is on this track, and they store the position in the cache.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (!fromUser)
						return;
					if (audioService != null) {
						boolean isPlayingThisPlaylist = playlist != null &&
								playlist.isSamePlaylist(audioService.getPlaylist());
						if (isPlayingThisPlaylist && audioService.currentIndex == trackIndex)
							audioService.seekTo(progress);
						setCurrentTime(FormatUtils.formatMilliseconds(progress));
						if (audioCacheService != null) {
							audioCacheService.setPosition(getCurrentUrl(), progress);
						}
					}
				}

				@Override
				public final void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public final void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			// Pause shows only when the service is playing and is on this track.
			boolean isPlaying = audioService.isPlaying() && isPlayingThisTrack;
			updatePlayPauseButtons(isPlaying);
		}
	}

	// Toggles the current time display on each tick.
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			// Does nothing until setCurrentTime has cached the view.
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Starts the shared blink timer, which is also stopped in onDestroy.
	 */
	private void startBlink() {
		if (blinkTimer != null)
			blinkTimer.start();
	}

	private void stopBlink() {
		// Needs the current-time view; leaves it visible so a stop between ticks does not keep it
		// hidden.
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Invalidates the options menu only when the wanted visibility differs from the current one.
	 */
	private void updateGotoItem() {
		if (gotoCurrentItem != null) {
			boolean canGoto = gotoCurrentItem.isVisible();
			boolean shouldShow = audioService != null && trackIndex != -1 &&
					isPlayingThisPlaylist() && !isCurrentIndex();
			if (canGoto != shouldShow) {
				gotoCurrentItem.setVisible(shouldShow);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private void updateMenuItems() {
		// Compares each item's wanted visibility with its current one and invalidates the options
		// menu once, only if at least one changed.
		boolean triggerRefresh = false;
		if (audioCacheService != null && playlist != null) {
			String url = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean canShow = item != null && item.isDownloadable() &&
					!audioCacheService.isCached(url);
			if (downloadItem != null) {
				boolean canDownload = downloadItem.isVisible();
				boolean mustDownload = canShow && canDownload(url);
				if (canDownload != mustDownload) {
					downloadItem.setVisible(mustDownload);
					triggerRefresh = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean canCancel = cancelDownloadItem.isVisible();
				boolean mustCancel = canShow && isDownloading(url);
				if (canCancel != mustCancel) {
					cancelDownloadItem.setVisible(mustCancel);
					triggerRefresh = true;
				}
			}
			if (deleteItem != null) {
				boolean canDelete = deleteItem.isVisible();
				boolean mustDelete = (item != null) && item.isDownloadable() && audioCacheService.isCached(getCurrentUrl());
				if (canDelete != mustDelete) {
					deleteItem.setVisible(mustDelete);
					triggerRefresh = true;
				}
			}
		}
		else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				triggerRefresh = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				triggerRefresh = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				triggerRefresh = true;
			}
		}
		if (triggerRefresh)
			supportInvalidateOptionsMenu();
	}

	/**
	 * Resets both the bar and the text to zero, looking the bar up if needed.
	 */
	private void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * Applies the service's current state in the same way the STATE_CHANGED broadcast handler
	 * does; nothing happens while unbound.
	 */
	private void refreshPlaybackUi() {
		if (audioService == null) return;

		updatePlayPauseButtons(audioService.isPlaying());

		AudioService.PlaybackState playerState = audioService.getState();
		if (playerState == AudioService.PlaybackState.Playing) {
			updateSeekBar();
			stopBlink();
			CacheItem.CacheStatus status = resolveStatus(getCurrentUrl(), CacheItem.CacheStatus.PLAYING);
			updateStatusText(status);
		}
		else if (playerState == AudioService.PlaybackState.Paused) {
			startBlink();
			updateStatusText(CacheItem.CacheStatus.PAUSED);
		}
		else if (playerState == AudioService.PlaybackState.Stopped) {
			resetSeekBar();
			stopBlink();
			CacheItem.CacheStatus status = resolveStatus(getCurrentUrl(), CacheItem.CacheStatus.STOPPED);
			updateStatusText(status);
		}
		else if (playerState == AudioService.PlaybackState.Preparing) {
			stopBlink();
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				// Buffering is shown only for downloadable items that are not cached, because
				// those are read over the network.
				if (item != null && item.isDownloadable() &&
						(audioCacheService == null || !audioCacheService.isCached(item.uri)))
					setStatusMessage(getString(R.string.buffering));
			}
		}
	}

	/**
	 * Refreshes position once per 1000 ms. It reschedules only while playing, so pausing,
	 * unbinding or onStop clearing seekBar ends the loop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				boolean isPlayingThisPlaylist = playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist());
				boolean isPlayingThisTrack = isPlayingThisPlaylist && audioService.currentIndex == trackIndex;
				// Other tracks of the list keep their shown position while the loop keeps running.
				if (isPlayingThisTrack) {
					int position = audioService.getPosition();
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				if (audioService.isPlaying()) {
					int delay = 1000;
					seekBar.postDelayed(progressUpdater, delay);
				}
			}
		}
	};

///////////////////////////////////////////////////////////////////////////
// Inner Classes
///////////////////////////////////////////////////////////////////////////

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// Applies a state only when it comes from player type 2 and concerns the item that
				// is both the playlist's current one and the shown one.
				if (playerType == 2 && playlist != null && currentItem != null &&
						playlist.getCurrentIndex() == trackIndex &&
						currentItem.isSameAs(playlist.getCurrentItem())) {
					// valueOf accepts only an exact constant name and throws on anything else,
					// including null.
					AudioService.PlaybackState playerState = AudioService.PlaybackState.valueOf(state);
					updatePlayPauseButtons(playerState == AudioService.PlaybackState.Playing);
					if (playerState == AudioService.PlaybackState.Playing) {
						updateSeekBar();
						stopBlink();
						CacheItem.CacheStatus status = resolveStatus(getCurrentUrl(), CacheItem.CacheStatus.PLAYING);
						updateStatusText(status);
					}
					else if (playerState == AudioService.PlaybackState.Paused) {
						startBlink();
						updateStatusText(CacheItem.CacheStatus.PAUSED);
					}
					else if (playerState == AudioService.PlaybackState.Stopped) {
						resetSeekBar();
						stopBlink();
						CacheItem.CacheStatus status = resolveStatus(getCurrentUrl(), CacheItem.CacheStatus.STOPPED);
						updateStatusText(status);
					}
					else if (playerState == AudioService.PlaybackState.Preparing) {
						stopBlink();
						if (playlist != null) {
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null && item.isDownloadable()) {
								if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
					else {
						// Other states return before the go-to check below.
						return;
					}
                    // Only a switch to Playing rechecks whether go-to-current should show.
                    if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing)
                        updateGotoItem();
				}
				else {
					// A state for another track or player type resets this screen's position and
					// buttons.
					resetSeekBar();
					updatePlayPauseButtons(false);
					stopBlink();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates for other URLs are ignored. A matching one moves the bar and is
				// stored in the cache.
				String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (!isCurrentTrack(from))
					return;
				int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
				if (getSeekBar() != null) {
					seekBar.setProgress(seekPosition);
					setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
				}
				if (audioCacheService != null)
					audioCacheService.setPosition(from, seekPosition);
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update on this screen.
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// Follows the service to its new track, but only when it plays this playlist and
				// the index differs from the shown one.
				int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				if (trackIndex != Podcast_1604923320_caf0aa0b0a_Episode.this.trackIndex && isPlayingThisPlaylist())
					showTrack(trackIndex);
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// The error status is shown only while the audio service is bound.
				if (audioService == null)
					return;
				updateStatusText(CacheItem.CacheStatus.ERROR);
			}
		}
	}

	/**
	 * Handles cache broadcasts. Except LOADED, each acts only when FROM_URI or FILE equals the
	 * shown track's URL.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Either the shared cache file or this podcast's file loading refreshes the menu
				// items.
				if (filename != null && (filename.equals("audio_cache.dat") ||
						filename.equals("Podcast_1604923320_caf0aa0b0a_cache.dat")))
					updateMenuItems();
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentUrl())) {
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// Both a finished download and an item already in the cache end with DOWNLOADED
				// status. saveCacheStatus adds the playback position if this track is playing.
				String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentUrl())) {
					hideDownloadProgress();
					updateMenuItems();
					updateStatusText(CacheItem.CacheStatus.DOWNLOADED);
					saveCacheStatus(from, CacheItem.CacheStatus.DOWNLOADED);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentUrl())) {
					// The deleted message stays for 4500 ms. Then the status returns to playing,
					// paused or the cache's status, and the menu items are refreshed.
					setStatusMessage(context.getString(R.string.status_deleted));
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public final void run() {
								if (audioService != null) {
									if (audioService.isPlaying())
										updateStatusText(CacheItem.CacheStatus.PLAYING);
									else if (audioService.isPaused())
										updateStatusText(CacheItem.CacheStatus.PAUSED);
									else if (audioCacheService != null)
										updateStatusText(audioCacheService.getStatus(getCurrentUrl()));
								}
								else if (audioCacheService != null)
									updateStatusText(audioCacheService.getStatus(getCurrentUrl()));
								updateMenuItems();
							}
						}, 4500);
					}
					Toast.makeText(Podcast_1604923320_caf0aa0b0a_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				// A cancelled download shows CANCELLED and lets the download items show again.
				String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentUrl())) {
					updateStatusText(CacheItem.CacheStatus.CANCELLED);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentUrl())) {
					// A non-empty error message is shown through error_message; otherwise the
					// generic ERROR label.
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					else
						updateStatusText(CacheItem.CacheStatus.ERROR);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// The URL comes from the FILE extra, not FROM_URI. The STATUS string must be an
				// exact CacheStatus name, because valueOf throws on anything else.
				String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (from != null && from.length() > 0 && from.equals(getCurrentUrl())) {
					String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (statusString != null) {
						CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusString);
						updateStatusText(status);
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Handles downloader broadcasts with the shown track's URL: progress, error and cancel.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentUrl())) {
					long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// With a known total, the text shows "x of y" and the bar is sized in bytes.
					// Example: 3 MB of 10 MB shows the bar, and 10 of 10 hides it.
					if (total > 0) {
						setStatusMessage(FormatUtils.formatByteRange(context, progress,
								total, context.getString(R.string.downloading_x_of_y_bytesize)));

						// Byte counts are turned into int via toIntExact, which fits the bar's int
						// range.
						int progressValue = FormatUtils.toIntExact(progress);
						int maxValue = FormatUtils.toIntExact(total);

						if (downloadProgress == null)
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						if (downloadProgress != null) {
							downloadProgress.setMax(maxValue);
							downloadProgress.setProgress(progressValue);
							downloadProgress.setVisibility(progressValue < maxValue ? View.VISIBLE : View.GONE);
						}
					}
					else {
						// With an unknown total, only the downloaded size is shown and the bar is
						// left as it is.
						setStatusMessage(FormatUtils.formatByteSize(context, progress,
								context.getString(R.string.downloading_x_bytesize)));
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentUrl())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					else
						updateStatusText(CacheItem.CacheStatus.ERROR);
					hideDownloadProgress();
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentUrl())) {
					updateStatusText(CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/**
	 * Looks the progress bar up if needed and hides it; used when a track changes or a download
	 * ends.
	 */
	private void hideDownloadProgress() {
		if (downloadProgress == null)
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		if (downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}
}
