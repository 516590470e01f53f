/*
 * Runs the screen for one podcast episode. It shows the title, the position in the playlist, the
 * release date, the description, the cache or download status and a seek bar, and it lets the user
 * play, pause, stop, rewind, download, cancel, delete and share that item. onStart binds
 * AudioService for playback and AudioCacheService for downloads and saved positions, and registers
 * three local broadcast receivers that feed state, position, track and download events back into
 * the UI helpers; onStop undoes all of this. trackIndex picks the shown item in playlist, and most
 * actions compare the service's playlist and currentIndex against it to decide whether the shown
 * episode is the one the service is actually on. While the cache service is unbound, downloads and
 * deletes fall back to start intents carrying the item URI.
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

public class Podcast_1604926486_bb05fedaf1_Episode extends MivorioActivity {
	/**
	 * Stays -1 until onCreate looks up the index of the playlist activity class. It is used only
	 * to build the log text at the end of loadTrack.
	 */
	int activityId = -1;
	/**
	 * Shared by every instance. When false, the download entries are left out of both the context
	 * menu and the options menu.
	 */
	private static boolean allowDownloads = true;
	/**
	 * Shared by every instance. isAdEnabled asks it with the key "none" whether ads are shown.
	 */
	private static AdHelper licenseChecker = new AdHelper();
	/**
	 * Index into playlist of the episode on screen, or -1 when none is loaded. Only loadTrack
	 * changes it, and only after the item at the new index exists. onSaveInstanceState writes it
	 * under "Track" so it survives recreation.
	 */
	private int trackIndex = -1;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of pinning it to the action
	 * bar.
	 */
	private boolean shareEnabled = true;
	/**
	 * Player type used by the play button and the play entry of the context menu. onStart reloads
	 * it from preferences each time, so STREAM only holds until the first onStart.
	 */
	private PlayerType playbackType = PlayerType.STREAM;
	/**
	 * Main-thread handler. The DELETED branch of the cache receiver uses it to restore the status
	 * text after a delay.
	 */
	private final Handler handler = new Handler();
	/**
	 * These four items are captured in onCreateOptionsMenu and stay null until the menu has been
	 * inflated, so every use checks them for null first.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private SeekBar seekBar;
	private TextView statusView;
	private TextView totalTimeView;
	private TextView currentTimeView;
	/**
	 * Toggled on each blink tick, so the current-time view alternates between visible and
	 * invisible.
	 */
	private boolean titleBlinkVisible;
	/**
	 * Playlist that trackIndex points into. onServiceConnected may swap it for the service's own
	 * instance when both describe the same playlist, so the two then share the current index and
	 * state.
	 */
	private Playlist playlist;
	private int barColor;
	/**
	 * Tint for the play and pause icons and the text views until applyThemeColor replaces it with
	 * a given contrast color or the toolbar theme's text color.
	 */
	private int toolbarColor = -536870913;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View controlsView;
	/**
	 * The requested flags are set before bindService is called, so onStart does not bind a second
	 * time while a connection is still pending. The bound flags are set once onServiceConnected
	 * runs. onStop clears both kinds of flag.
	 */
	private boolean cacheBindRequested;
	private boolean audioBindRequested;
	private boolean audioBound;
	private boolean cacheBound;
	/**
	 * A non-null receiver means it is registered with broadcastManager. onStop unregisters each
	 * one and sets it back to null, so the next onStart registers it again.
	 */
	private FileDownloaderReceiver downloadReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private AudioServiceReceiver audioReceiver;
	private ProgressBar downloadProgressBar;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Both references come from a WeakBinder and are null whenever the service is unbound or its
	 * weak reference has been cleared.
	 */
	private AudioService audioService;
	private AudioCacheService audioCache;
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	/**
	 * Connects the audio service. On connect it reconciles this screen's playlist with the one the
	 * service holds and refreshes the seek bar, the menu and the blink state.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// The binder only holds a weak reference. If the service object is already gone, the
			// method returns before audioBound is set, so the screen behaves as if unbound.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			if (audioService == null) {
				return;
			}
			audioBound = true;
			// Runs before the playlist reconciliation below, so the seek bar shows the service's
			// position or the saved position as early as possible.
			setupSeekBar();
			if (playlist != null) {
				Playlist current = audioService.getPlaylist();

				// There are three cases. If the service's non-empty playlist is the same playlist,
				// the service's instance is adopted. If it is a different playlist, it is replaced
				// only when not Preparing, Playing or Paused, which leaves another screen's active
				// playback alone. If the service has no playlist or an empty one, it is given this
				// one.
				if (current != null && current.size() != 0) {
					if (playlist.isSamePlaylist(current)) {
						playlist = current;
					} else {
						if (current.state != PlaybackState.Preparing && current.state != PlaybackState.Playing && current.state != PlaybackState.Paused) {
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				// Rebuilds the options menu so onPrepareOptionsMenu recomputes the go-to-track
				// item against the reconciled playlist.
				supportInvalidateOptionsMenu();

				if (audioService != null) {
					// When the service is paused on the shown track, stopTitleBlink starts the
					// blink timer, so the current time flashes the way it does after a pause
					// broadcast.
					if (playlist.getCurrentIndex() == trackIndex) {
						if (audioService.state == PlaybackState.Paused) {
							AudioItem current2 = playlist.getCurrentItem();
							if (current2 != null && current2.isSameAs(audioService.getCurrentItem())) {
								stopTitleBlink();
							}
						}
					}
				}
			} else {
				// With no playlist of its own yet, the screen adopts the service's playlist, but
				// only if that playlist belongs to player type 2 and names this activity: either
				// activityClassName equals this class name, or this class name contains
				// activityName. It then loads the service's current track.
				Playlist p = audioService.getPlaylist();
				if (p != null && p.size() > 0) {
					if (audioService.getPlayerType() == 2) {
						String me = Podcast_1604926486_bb05fedaf1_Episode.this.getClass().getName();
						if (me.equals(p.activityClassName) || me.contains(p.activityName)) {
							playlist = p;
							loadTrack(playlist.getCurrentIndex());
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
	 * Connects the cache service. On connect it selects this screen's cache file and refreshes the
	 * status, the saved position and the menu items for the shown track.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// cacheBound is set even when the weak reference has already been cleared, so onStop
			// still unbinds. The remaining setup runs only when the object is present.
			audioCache = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheBound = true;
			if (audioCache != null) {
				// The shared file name is passed to mergeAndDelete before this screen's own cache
				// file is made current. onStart repeats the same two calls when it is re-entered
				// while still bound.
				audioCache.mergeAndDelete("audio_cache.dat");
				audioCache.setCurrentFile("Podcast_1604926486_bb05fedaf1_cache.dat");

				if (playlist != null) {
					// When the service is already on this exact track, the saved position is
					// skipped so that the live position set by setupSeekBar is not overwritten.
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						refreshCacheStatus(item.uri);
						boolean trackActive = false;

						if (audioService != null &&
								playlist.isSamePlaylist(audioService.getPlaylist()) &&
								audioService.currentIndex == trackIndex) {
							trackActive = true;
						}

						if (!trackActive) {
							restoreSavedProgress(item.uri);
						}
					}
					updateMenuItems();
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			audioCache = null;
		}
	};
	/**
	 * Each tick applies the current flag to the current-time view and then flips it, so successive
	 * ticks alternate between VISIBLE and INVISIBLE. Ticks do nothing until setCurrentTimeText has
	 * looked the view up.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				titleBlinkVisible = !titleBlinkVisible;
			}
		}
	});
	/**
	 * Self-rescheduling poll. It runs every 1000 ms while the service is playing and stops posting
	 * once playback is paused or stopped, the seek bar has been cleared in onStop, or the service
	 * is unbound. The bar and the time text move only when the service is on the shown track; a
	 * position of 0 or less shows 0 and "0:00".
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (seekBar == null || audioService == null || !(audioService.isPlaying() || audioService.isPaused())) {
				return;
			}

			boolean trackActive = playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) &&
					audioService.currentIndex == trackIndex;

			if (trackActive) {
				int progress = audioService.getPosition();
				if (progress > 0) {
					seekBar.setProgress(progress);
					setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}

			if (audioService.isPlaying()) {
				// The repost is tied to seekBar, so clearing seekBar in onStop ends the chain at
				// its next run.
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	@Override
	protected final boolean isHomeActivity() {
		return true;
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
		return getString(R.string.Podcast_1604926486_bb05fedaf1_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// Ads are shown only when the static checker reports this activity as enabled for the key
		// "none".
		return licenseChecker.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);
	}

	@Override
	protected final void applyColors(int primaryColor, int contrastColor) {
		if (primaryColor != -1) {
			barColor = primaryColor;
			LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
			if (ll != null) {
				ll.setBackgroundColor(barColor);
			}
			ll = (LinearLayout) findViewById(R.id.episode_header);
			if (ll != null) {
				ll.setBackgroundColor(barColor);
			}
		}

		applyThemeColor(contrastColor);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent = null;
		// Ids are the ones added in onCreateContextMenu
		switch (item.getItemId()) {
			case 14: {
				// Stream always uses PlayerType.STREAM, whatever the preference says.
				startPlayback(PlayerType.STREAM);
				getString(R.string.Podcast_1604926486_bb05fedaf1_activity_title);
				break;
			}
			case 15: {
				// Play uses the player type read from preferences in onStart.
				startPlayback(playbackType);
				getString(R.string.Podcast_1604926486_bb05fedaf1_activity_title);
				break;
			}
			case 16: {
				// Pause only acts when the service holds this playlist and is on the shown track.
				// Otherwise the selection is consumed and nothing happens.
				if (isCurrentPlaying()) {
					pausePlayback();
				}
				return true;
			}
			case 17: {
				// Stop is sent whenever the service holds this playlist, even if it is on a
				// different track of it.
				if (isServicePlaylistActive()) {
					intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			}
			case 18: {
				if (isServicePlaylistActive()) {
					// Rewind seeks the service to 0 and zeroes the saved position of the
					// playlist's current item, which can differ from the shown item. The bar and
					// the time text are reset only when the service is on the shown track.
					audioService.seekTo(0);
					if (audioCache != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCache.setPosition(audioItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isCurrentPlaying()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;
			}
			case 11: {
				if (playlist == null) {
					return true;
				}

				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem == null) {
					return true;
				}

				// A fresh request code keeps this PendingIntent distinct from earlier ones, so the
				// extras of an earlier request are not reused. The intent is handed to the cache,
				// which starts the player once the download finishes.
				int requestCode = RequestCodes.next();
				PendingIntent playIntent = Podcast_1604926486_bb05fedaf1.createPlayerPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);

				// When bound, the cache service is called directly. Otherwise it is started with a
				// DOWNLOAD intent carrying the URI, the autoplay flag and the player intent.
				if (audioCache != null) {
					audioCache.download(getCurrentUri(), false, true, playIntent);
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
					startService(intent);
				}
				getString(R.string.Podcast_1604926486_bb05fedaf1_activity_title);
				break;
			}
			case 12: {
				// Plain download with the autoplay flag false. It follows the same bound or
				// start-intent split as download-and-play, but without a player intent.
				if (audioCache != null) {
					audioCache.download(getCurrentUri(), false);
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			}
			case 19: {
				if (audioCache != null) {
					// Delete follows the same bound or start-intent split. The DELETED broadcast
					// later updates the status text and the menu.
					audioCache.delete(getCurrentUri());
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				break;
			}
			case 13: {
				// Cancel has no start-intent fallback, so it does nothing while the cache service
				// is unbound.
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentUri());
				}
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604926486_bb05fedaf1_activity_title);

		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.episode_controls);
			// -1 is View.NO_ID, so the inflated root keeps the id from its own layout rather than
			// being given the stub's id.
			viewStub.setInflatedId(-1);
			View inflated = viewStub.inflate();
			if (inflated == null) {
				viewStub.setVisibility(View.GONE);
			}
		}

		// Play, pause and their container all open the same episode context menu on long-press.
		// The button fields are looked up lazily here and in updateControls, so whichever runs
		// first caches them.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		ImageButton ib = playButton;
		if (ib != null) {
			ib.setOnClickListener(playClickListener);
			registerForContextMenu(ib);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		ib = pauseButton;
		if (ib != null) {
			ib.setOnClickListener(pauseClickListener);
			registerForContextMenu(ib);
		}

		if (controlsView == null) {
			controlsView = findViewById(R.id.buttons);
		}

		if (controlsView != null) {
			registerForContextMenu(controlsView);
		}

		// The lookup runs only once per instance, while activityId is still -1.
		if (activityId == -1) {
			activityId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604926486_bb05fedaf1");
		}

		if (savedInstanceState != null) {
			// Bundle.getInt returns 0 when "Track" is missing. The value is stored but only loaded
			// if a playlist is already set; otherwise onStart loads it.
			trackIndex = savedInstanceState.getInt("Track");

			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			// Takes the manager's current playlist and loads TRACK_INDEX from the launching
			// intent. loadTrack returns early when the playlist has no item at that index, which
			// leaves trackIndex unchanged.
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604926486_bb05fedaf1_PlaylistManager.getCurrentPlaylist();
				loadTrack(index);
			}
		}

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 tells applyThemeColor to take the tint from the toolbar theme.
		applyThemeColor(-1);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCache == null || playlist == null) {
			return;
		}

		AudioItem currentItem = playlist.getItem(trackIndex);
		// Downloadable means the item is remote and not in the cache. An item with no entry at
		// trackIndex is never downloadable.
		boolean isDownloadable = currentItem != null && currentItem.isRemote() && !audioCache.isCached(getCurrentUri());

		if (isDownloadable) {
			// Both download entries need the global switch and a cache status that canDownload
			// accepts.
			if (allowDownloads && canDownload(getCurrentUri())) {
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}

			// Cancel is offered while the URI is queued or downloading.
			if (isQueued(getCurrentUri())) {
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			}

			boolean canStream = false;
			if (audioCache != null) {
				CacheItem.CacheStatus status = audioCache.getStatus(getCurrentUri());
				// Stream is offered only when the cache status is none of STREAMING, DOWNLOADING,
				// DOWNLOADED, PLAYING or PAUSED, so a track the player is already using is not
				// offered again.
				canStream = status != CacheItem.CacheStatus.STREAMING &&
						status != CacheItem.CacheStatus.DOWNLOADING &&
						status != CacheItem.CacheStatus.DOWNLOADED &&
						status != CacheItem.CacheStatus.PLAYING &&
						status != CacheItem.CacheStatus.PAUSED;
			}

			if (canStream) {
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}

			if (isCurrentPlaying() && audioService.isPlaying()) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}

			if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		} else {
			// This branch covers items that are local, already cached or missing. Play is shown
			// unless the service is playing this exact track, and pause and stop follow the
			// service's state.
			if (audioService == null) {
				if (!isCurrentPlaying() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			} else {
				if (!isCurrentPlaying() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}

				if (isCurrentPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}

				if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
		}

		// Rewind is offered only after the bar has moved past 0.
		if (seekBar != null && seekBar.getProgress() > 0) {
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}

		// Delete is offered for any cached URI, whatever the branch above decided.
		if (audioCache.isCached(getCurrentUri())) {
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem mi = menu.findItem(R.id.share);
			if (mi != null) {
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (mi != null) {
					mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					mi.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Hands the inflater and the menu to the base class's createOptionsMenu for its own
		// entries, and returns its result.
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			Playlist p = Podcast_1604926486_bb05fedaf1_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				playlist = p;
			}

			int track = intent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1) {
				loadTrack(track);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {
			case R.id.goto_current_track: {
				if (playlist == null) {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					return true;
				}

				// Loads the playlist's own current index, which is the track the service is on
				// when the two share the playlist instance. An index of -1 shows a toast instead.
				int index = playlist.getCurrentIndex();
				if (index != -1) {
					loadTrack(index);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case R.id.preferences: {
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			}
			case R.id.rewind: {
				// Same rewind steps as the context-menu entry: seek the service, zero the saved
				// position of the playlist's current item, and reset the bar only when the service
				// is on the shown track.
				if (isServicePlaylistActive()) {
					audioService.seekTo(0);
					if (audioCache != null && playlist != null) {
						AudioItem item2 = playlist.getCurrentItem();
						if (item2 != null) {
							audioCache.setPosition(item2.uri, 0);
						}
					}
					if (getSeekBar() != null && isCurrentPlaying()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;
			}
			case R.id.share: {
				// The shared text is the title, followed by a parenthesised list of whichever of
				// artist, album and formatted date are present, and then the URI. For example,
				// title T, artist A, album B and no date give "T (A, B) uri". A date that
				// DateParser cannot parse is dropped, but the parentheses stay, so title T with
				// only an unparseable date gives "T () uri".
				String urlToCopy = "";
				String encodedTitle = this.getTitle().toString();

				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						urlToCopy = currentItem.uri;

						String encryptedTitle = currentItem.title;

						String artistName = currentItem.artist;
						String albumName = currentItem.album;
						String releaseDateStr = currentItem.date;

						boolean hasArtist = artistName != null && artistName.length() > 0;
						boolean hasAlbum = albumName != null && albumName.length() > 0;
						boolean hasDate = releaseDateStr != null && releaseDateStr.length() > 0;

						if (hasArtist || hasAlbum || hasDate) {
							encryptedTitle += " (";

							if (hasArtist) {
								encryptedTitle += artistName;
								if (hasAlbum) {
									encryptedTitle += ", " + albumName;
								}

								if (hasDate) {
									Date pubDate = DateParser.parse(releaseDateStr);
									if (pubDate != null) {
										encryptedTitle += ", " + DateUtils.formatDateTime(this, pubDate.getTime(),
												DateUtils.FORMAT_SHOW_DATE |
														DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasAlbum) {
								encryptedTitle += albumName;
								if (hasDate) {
									Date pubDate = DateParser.parse(releaseDateStr);
									if (pubDate != null) {
										encryptedTitle += ", " + DateUtils.formatDateTime(this, pubDate.getTime(),
												DateUtils.FORMAT_SHOW_DATE |
														DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasDate) {
								Date pubDate = DateParser.parse(releaseDateStr);
								if (pubDate != null) {
									encryptedTitle += DateUtils.formatDateTime(this, pubDate.getTime(),
											DateUtils.FORMAT_SHOW_DATE |
													DateUtils.FORMAT_ABBREV_ALL);
								}
							}

							encryptedTitle += ")";
						}

						urlToCopy = encryptedTitle + " " + urlToCopy;
					}
					// With a playlist but no item at trackIndex, the shared title becomes empty.
					// Without a playlist, the activity title is used.
					encodedTitle = urlToCopy;
				}

				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");

				// The composed text fills the listening_to string resource and is sent as a
				// plain-text ACTION_SEND, so the user picks the target app.
				String shareText = getString(R.string.listening_to, encodedTitle);
				intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

				startActivity(intent);
				return true;
			}
			case R.id.download: {
				// Download without autoplay, with the same bound or start-intent split as the
				// context-menu entry.
				if (audioCache != null) {
					audioCache.download(getCurrentUri(), false);
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case R.id.cancel_download: {
				// Like the context-menu cancel, this does nothing while the cache service is
				// unbound.
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentUri());
				}
				return true;
			}
			case R.id.delete: {
				if (audioCache != null) {
					audioCache.delete(getCurrentUri());
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				return true;
			}
			case R.id.stop: {
				// Stop is sent whenever the service holds this playlist, regardless of which track
				// it is on.
				if (isServicePlaylistActive()) {
					intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();

				gotoTrackItem.setVisible(playlistMatch && currentIndex != -1 && currentIndex != trackIndex);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (allowDownloads && audioCache != null && playlist != null) {
			String currentUri = getCurrentUri();

			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean isDownloadable = currentItem != null && currentItem.isRemote() && !audioCache.isCached(currentUri);

			if (downloadItem != null) {
				downloadItem.setVisible(isDownloadable && canDownload(currentUri));
			}

			if (cancelDownloadItem != null) {
				// Here the cancel item shows for queued or downloading URIs, while updateMenuItems
				// shows it only for DOWNLOADING.
				cancelDownloadItem.setVisible(isDownloadable && isQueued(currentUri));
			}

			if (deleteItem != null) {
				// Delete needs an item that reports itself downloadable and a URI that is present
				// in the cache.
				deleteItem.setVisible((currentItem != null && currentItem.isDownloadable()) && audioCache.isCached(getCurrentUri()));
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved after the superclass state so that onCreate can read it back under the same
		// "Track" key.
		outState.putInt("Track", trackIndex);
	}

	@Override
	public void onStart() {
		super.onStart();

		if (playlist == null) {
			// The manager's current playlist is used only when none is set yet, so a playlist
			// adopted from the service survives a stop and restart.
			playlist = Podcast_1604926486_bb05fedaf1_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			// A track loaded earlier takes priority over TRACK_INDEX from the intent, so returning
			// to the screen keeps the episode the user last had open.
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						loadTrack(index);
					}
				}
			}
		}

		playbackType = PodcastPreferences.getPlayerType(this);

		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;
			// Binding with START and player type 2 creates the service if needed. The intent is
			// not passed to startService here, so binding alone keeps the service alive.
			Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// The cache service is started as well as bound, so it keeps running after onStop
			// unbinds. BIND_IMPORTANT raises its priority while bound.
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound && audioCache != null) {
			audioCache.mergeAndDelete("audio_cache.dat");
			audioCache.setCurrentFile("Podcast_1604926486_bb05fedaf1_cache.dat");
		}

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			// The receivers go to the LocalBroadcastManager, so only broadcasts sent through it
			// inside this app arrive. Each filter lists the actions its receiver handles.
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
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

			downloadReceiver = new FileDownloaderReceiver();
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

			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}

		setupSeekBar();
	}

	@Override
	public void onStop() {
		super.onStop();

		// The cache is handed to AudioCacheService.release before the unbind below sets audioCache
		// to null.
		AudioCacheService.release(this, audioCache);

		// Unbinding while only a bind request is pending cancels that connection, so
		// onServiceConnected will not run against a stopped screen.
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
			audioCache = null;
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

		// Clearing seekBar ends the progressUpdater chain. Both views are looked up again on next
		// use.
		statusView = null;
		seekBar = null;
	}

	/**
	 * Adds an entry only if its id is not present yet, so repeated calls while building one menu
	 * do not duplicate entries. Every entry uses group 0 and order 0.
	 */
	static private void addMenuItem(ContextMenu menu, int id, int stringResId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, stringResId);
		}
	}

	/**
	 * Prefers the cache's status and uses defaultStatus only when the cache reports NONE or is
	 * unbound. For example, with no cache service, resolveCacheStatus(uri, PLAYING) returns
	 * PLAYING.
	 */
	private CacheStatus resolveCacheStatus(String itemUrl, CacheStatus defaultStatus) {
		CacheStatus status = CacheStatus.NONE;
		if (audioCache != null) {
			status = audioCache.getStatus(itemUrl);
		}
		if (status == CacheStatus.NONE) {
			status = defaultStatus;
		}
		return status;
	}

	/**
	 * Applies the contrast color to the play and pause icons and to the five text views. With -1
	 * the color is read from the toolbar theme. If that theme attribute is missing (resource id
	 * 0), toolbarColor keeps its earlier value.
	 */
	private void applyThemeColor(int contrastColor) {
		// -1 means no color given, so take it from the toolbar theme
		if (contrastColor == -1) {
			int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (theme != 0) {
				contrastColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
				toolbarColor = contrastColor;
			}
		} else {
			toolbarColor = contrastColor;
		}

		ImageView btn = (ImageView) findViewById(R.id.play);
		if (btn != null) {
			// SRC_IN keeps only the icon's shape and fills it with the tint, replacing whatever
			// color the drawable had.
			btn.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}

		btn = (ImageView) findViewById(R.id.pause);
		if (btn != null) {
			btn.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}

		TextView tv = (TextView) findViewById(R.id.time_current);
		if (tv != null) {
			tv.setTextColor(toolbarColor);
		}

		tv = (TextView) findViewById(R.id.status_text);
		if (tv != null) {
			tv.setTextColor(toolbarColor);
		}

		tv = (TextView) findViewById(R.id.time_total);
		if (tv != null) {
			tv.setTextColor(toolbarColor);
		}

		tv = (TextView) findViewById(R.id.track_text);
		if (tv != null) {
			tv.setTextColor(toolbarColor);
		}

		tv = (TextView) findViewById(R.id.date_text);
		if (tv != null) {
			tv.setTextColor(toolbarColor);
		}
	}

	/**
	 * STOPPED and READY clear the status line. Any other status shows its label text.
	 */
	private void showCacheStatus(CacheStatus status) {
		if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}

		if (statusView != null) {
			if (status == CacheStatus.STOPPED ||
					status == CacheStatus.READY) {
				statusView.setText("");
			} else {
				statusView.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Shows free text such as download progress, an error message or "buffering" in the same line
	 * that showCacheStatus uses, so the next status update overwrites it.
	 */
	private void showStatusText(String message) {
		if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}

		if (statusView != null) {
			statusView.setText(message);
		}
	}

	/**
	 * Exactly one of play and pause is visible, and a tap on the surrounding container runs the
	 * same action as the visible button. For example, isPlaying true shows pause and makes the
	 * container pause.
	 */
	private void updateControls(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (controlsView == null) {
			controlsView = findViewById(R.id.buttons);
		}

		if (controlsView != null) {
			controlsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Central path for showing an episode. It fills the header and description, refreshes the
	 * cache status, total time and saved position, and syncs the menu items and controls with the
	 * service. It returns early, leaving trackIndex unchanged, when there is no playlist or no
	 * item at index.
	 */
	private void loadTrack(int index) {
		if (playlist == null) {
			return;
		}

		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}

		trackIndex = index;

		String titleText = item.title;
		String descriptionText = item.description;

		String releaseDateStr = "";
		// A parsable date becomes a relative span against now, at minute resolution with
		// abbreviated units. A date string that does not parse is shown as written, and an empty
		// or null date hides the date view.
		if (item.date != null && item.date.length() != 0) {
			Date pubDate = DateParser.parse(item.date);
			Date now = new Date();
			if (pubDate != null) {
				releaseDateStr = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				releaseDateStr = item.date;
			}
		}

		TextView titleView = (TextView) findViewById(R.id.title_text);
		if (titleView != null) {
			titleView.setText(titleText);
		}

		TextView trackView = (TextView) findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null) {
			// The x_of_y resource gets the 1-based position and the playlist size. For example,
			// index 2 in a 10-item playlist passes 3 and 10.
			String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackView != null) {
				trackView.setText(trackText);
				trackView.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackView != null) {
				trackView.setVisibility(View.GONE);
			}
		}

		TextView dateView = (TextView) findViewById(R.id.date_text);
		if (releaseDateStr != null && releaseDateStr.length() > 0) {
			if (dateView != null) {
				dateView.setText(releaseDateStr);
				dateView.setVisibility(View.VISIBLE);
			}
		} else {
			if (dateView != null) {
				dateView.setVisibility(View.GONE);
			}
		}

		TextView descView = (TextView) findViewById(R.id.description_text);
		if (descView != null) {
			descView.setText(descriptionText != null ? descriptionText :
					getString(R.string.no_description));
		}

		// hide and show stuff
		TextView heading = (TextView) findViewById(R.id.artist_heading);
		View line = findViewById(R.id.artist_line);
		TextView view = (TextView) findViewById(R.id.artist_text);

		String artistStr = "";
		if (artistStr != null && artistStr.length() > 0) {
			if (heading != null) {
				heading.setVisibility(View.VISIBLE);
			}
			if (line != null) {
				line.setVisibility(View.VISIBLE);
			}
			if (view != null) {
				view.setText(artistStr);
				view.setVisibility(View.VISIBLE);
			}
		} else {
			if (heading != null) {
				heading.setVisibility(View.GONE);
			}
			if (line != null) {
				line.setVisibility(View.GONE);
			}
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}

		refreshCacheStatus(item.uri);

		// The download progress bar stays visible only while the cache reports DOWNLOADING for
		// this item. An unbound cache reports NONE, so the bar is hidden.
		if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING) {
			hideDownloadProgress();
		}

		// The bar is scaled by 1000 so that it runs in the same millisecond units as the positions
		// the service reports. For example, a duration of 90 gives a maximum of 90000. A duration
		// of 0 or less leaves the previous maximum and total time in place.
		if (item.duration > 0) {
			setTotalTimeText(FormatUtils.formatDuration(item.duration));

			if (getSeekBar() != null) {
				seekBar.setMax(item.duration * 1000);
			}
		}

		// The saved position is shown before syncPlayerState, so when the service is playing this
		// track, setupSeekBar can replace it with the live position.
		restoreSavedProgress(item.uri);

		updateGotoTrackItem();
		updateMenuItems();
		syncPlayerState();

		String activityTitle = getString(R.string.Podcast_1604926486_bb05fedaf1_activity_title);
		String logText = "Podcast (" + ActivityUtils.getActivityTitle(this, activityId) + ")";
	}

	/**
	 * Does nothing while the cache service is unbound, so the previous status text stays on
	 * screen.
	 */
	private void refreshCacheStatus(String url) {
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(url);
			showCacheStatus(status);
		}
	}

	/**
	 * A null or empty URL never matches, so broadcasts without a URI are ignored even when the
	 * shown item has none.
	 */
	private boolean isCurrentTrack(String url) {
		return url != null && url.length() > 0 && url.equals(getCurrentUri());
	}

	/**
	 * A saved position above 0 moves the bar and the time text to it, and 0 or less resets them to
	 * "0:00". With the cache unbound nothing changes; cacheConnection calls this again once the
	 * cache connects.
	 */
	private void restoreSavedProgress(String url) {
		if (audioCache != null) {
			int savedPosition = audioCache.getPosition(url);
			if (savedPosition > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(savedPosition);
					setCurrentTimeText(FormatUtils.formatMilliseconds(savedPosition));
				}
			} else {
				resetProgress();
			}
		}
	}

	/**
	 * Unlike isQueued, only an active DOWNLOADING status counts here. Both return false while the
	 * cache service is unbound.
	 */
	private boolean isDownloading(String url) {
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(url);
			return status == CacheStatus.DOWNLOADING;
		}
		return false;
	}

	private boolean isQueued(String url) {
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(url);
			return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
		}
		return false;
	}

	/**
	 * A download is allowed unless the URI is already queued, downloading, downloaded or playing.
	 * While the cache is unbound this is always false, which also hides the download entries.
	 */
	private boolean canDownload(String url) {
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(url);
			return status != CacheStatus.QUEUED &&
					status != CacheStatus.DOWNLOADING &&
					status != CacheStatus.DOWNLOADED &&
					status != CacheStatus.PLAYING;
		}
		return false;
	}

	/**
	 * Checks only that the service holds the same playlist; which track it is on is not compared.
	 */
	private boolean isServicePlaylistActive() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Compares the playlist's own current index, not the service's currentIndex, with the shown
	 * track.
	 */
	private boolean isCurrentTrackSelected() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * True whenever the service holds this playlist and its currentIndex is the shown track,
	 * whether it is playing, paused or stopped. Callers check isPlaying or isPaused separately.
	 */
	private boolean isCurrentPlaying() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex;
	}

	private void pausePlayback() {
		if (audioService != null && playlist != null) {
			if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
					audioService.currentIndex == trackIndex) {
				if (audioCache != null) {
					// The cache status is set to PAUSED before the PAUSE intent goes out, so the
					// cache shows the paused state for this URI without waiting for the service.
					audioCache.setStatus(getCurrentUri(), CacheStatus.PAUSED);
				}

				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
		}
	}

	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex. The receivers
	 * reject empty URLs before comparing, so they never act in that case.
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
	 * Looks the progress bar up lazily, like the other view helpers, and does nothing if the
	 * layout lacks it.
	 */
	private void hideDownloadProgress() {
		if (downloadProgressBar == null) {
			downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
		}

		if (downloadProgressBar != null) {
			downloadProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses how to play the shown item. Local files and assets always play directly. Remote,
	 * non-live items play from the cache when cached, stream when STREAM is chosen, and otherwise
	 * start a download, if one is allowed. Each PLAY intent carries the track index, player type 2
	 * and the current bar position as a seek target, and that position is also saved in the cache.
	 * No other branch exists, so other items send nothing.
	 */
	private void startPlayback(PlayerType playerType) {
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}

		if (audioService != null) {
			// The service gets this playlist before any PLAY intent is sent, so TRACK_INDEX in
			// that intent refers to this playlist.
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}

		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) {
			return;
		}

		if (item.isLocalFile() || item.isAsset()) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int seekTo = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
			if (audioCache != null) {
				audioCache.setPosition(item.uri, seekTo);
			}
			showCacheStatus(CacheStatus.PLAYING);
			startAudioService(intent);
			return;
		}

		if (!item.isLiveStream() && item.isRemote()) {
			if (audioCache != null) {
				if (audioCache.isCached(item.uri)) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
					audioCache.setPosition(item.uri, seekTo);
					CacheStatus status = CacheStatus.PLAYING;

					// When the service's current item is this track, the label follows the
					// service: STREAMING if it is streaming, otherwise PLAYING.
					if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)) {
						if (audioService.isStreaming()) {
							status = CacheStatus.STREAMING;
						}
					}
					showCacheStatus(status);
					startAudioService(intent);
					return;
				}
				if (playerType == PlayerType.STREAM) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
					audioCache.setPosition(item.uri, seekTo);
					CacheStatus status = CacheStatus.STREAMING;

					// When the service's current item is this track and it is playing a local
					// file, the label says PLAYING instead of STREAMING.
					if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)) {
						if (audioService.isPlayingLocalFile()) {
							status = CacheStatus.PLAYING;
						} else {
							status = CacheStatus.STREAMING;
						}
					}
					showCacheStatus(status);
					startAudioService(intent);
					return;
				}
				// When canDownload refuses, because the URI is queued, downloading, downloaded or
				// playing, nothing is sent and no message is shown.
				if (canDownload(item.uri)) {
					String url = item.uri;
					if (url != null && url.length() > 0) {
						if (StorageUtils.isStorageAvailable()) {
							int seekTo = getSeekPosition();
							// The bar position is saved before the download starts. download is
							// called with true, whereas the download-only actions pass false. A
							// false return shows a toast.
							audioCache.setPosition(item.uri, seekTo);

							if (!audioCache.download(url, true)) {
								Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						}
					}
					return;
				}
			} else {
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The intent is passed to startService so the service keeps running after the screen unbinds.
	 * It is then bound if not connected yet, or the seek bar is refreshed right away if it already
	 * is.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);

		if (!audioBound) {
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}

	/**
	 * Returns the bar's position, or 0 when the layout has no seek bar. startPlayback uses this as
	 * the seek target and as the position saved in the cache.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * Go-to-track is visible when a track is shown, the service holds this playlist, and the
	 * playlist's current index differs from the shown track. The menu is invalidated only when the
	 * visibility actually changes, which avoids needless rebuilds.
	 */
	private void updateGotoTrackItem() {
		if (gotoTrackItem != null) {
			boolean shouldBeVisible = gotoTrackItem.isVisible();
			if (audioService != null &&
					trackIndex != -1 &&
					isServicePlaylistActive() &&
					!isCurrentTrackSelected()) {
				shouldBeVisible = true;
			} else {
				shouldBeVisible = false;
			}
			if (shouldBeVisible != gotoTrackItem.isVisible()) {
				gotoTrackItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Recomputes the download, cancel and delete items from the cache status, using the same rules
	 * as onPrepareOptionsMenu except that cancel requires DOWNLOADING. The menu is invalidated
	 * only when at least one visibility changed. Without a cache or a playlist, all three are
	 * hidden.
	 */
	private void updateMenuItems() {
		boolean shouldInvalidate = false;

		if (audioCache == null || playlist == null) {
			boolean changed = false;

			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changed = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changed = true;
			}

			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
			}

			if (changed) {
				shouldInvalidate = true;
			}
		} else {
			boolean visible = false;
			boolean changed = false;

			String currentUri = getCurrentUri();

			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean isDownloadable = currentItem != null && currentItem.isRemote() && !audioCache.isCached(currentUri);

			visible = false;
			if (downloadItem != null) {
				visible = isDownloadable && canDownload(currentUri);
				if (visible != downloadItem.isVisible()) {
					changed = true;
					downloadItem.setVisible(visible);
				}
			}

			if (cancelDownloadItem != null) {
				visible = isDownloadable && isDownloading(currentUri);
				if (visible != cancelDownloadItem.isVisible()) {
					changed = true;
					cancelDownloadItem.setVisible(visible);
				}
			}

			visible = false;
			if (deleteItem != null) {
				visible = (currentItem != null && currentItem.isDownloadable()) && audioCache.isCached(getCurrentUri());
				if (visible != deleteItem.isVisible()) {
					changed = true;
					deleteItem.setVisible(visible);
				}
			}

			if (changed) {
				shouldInvalidate = true;
			}
		}

		if (shouldInvalidate) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Mirrors the service's state in the controls, using the same mapping as the STATE_CHANGED
	 * broadcast. Playing keeps the current time steady, Paused makes it blink, Stopped resets the
	 * progress, and Preparing shows "buffering" for remote items that are not cached. Does nothing
	 * while unbound.
	 */
	private void syncPlayerState() {
		if (audioService == null) {
			return;
		}

		// The controls follow isPlaying even when the service is on another track. setupSeekBar
		// later narrows this to the shown track.
		updateControls(audioService.isPlaying());

		PlaybackState state = audioService.getState();

		if (state == PlaybackState.Playing) {
			setupSeekBar();
			startTitleBlink();
			showCacheStatus(resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING));
		} else if (state == PlaybackState.Paused) {
			stopTitleBlink();
			showCacheStatus(CacheStatus.PAUSED);
		} else if (state == PlaybackState.Stopped) {
			resetProgress();
			startTitleBlink();
			showCacheStatus(resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED));
		} else if (state == PlaybackState.Preparing) {
			startTitleBlink();

			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					if (item.isRemote() &&
							(audioCache == null || !audioCache.isCached(item.uri))) {
						showStatusText(getString(R.string.buffering));
					}
				}
			}
		}
	}

	/**
	 * Looks the seek bar up lazily. Callers check the result for null before calling methods on
	 * the field.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	private void resetProgress() {
		if (getSeekBar() != null) {
			seekBar.setProgress(0);
		}

		setCurrentTimeText("0:00");
	}

	/**
	 * Always looks the seek bar up again, since onStop clears it. When the service is prepared and
	 * on the shown track, the bar takes the service's duration and live position and the poll
	 * starts if it is playing. Otherwise the bar shows the cache's saved position. A new listener
	 * is installed on each call.
	 */
	private void setupSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar == null || audioService == null) {
			return;
		}

		boolean trackActive = playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex;

		if (audioService.isPrepared() && trackActive) {
			// getDuration is in the same milliseconds as getPosition, so the bar here runs in
			// milliseconds, matching loadTrack's scaled maximum.
			seekBar.setMax(audioService.getDuration());
			int progress = audioService.getPosition();
			if (progress > 0) {
				seekBar.setProgress(progress);
				setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
			} else {
				seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}

			int duration = audioService.getDuration();
			setTotalTimeText(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");

			if (audioService.isPlaying()) {
				// Each call that finds the service playing posts another poll run.
				seekBar.postDelayed(progressUpdater, 1000);
			}
		} else {
			AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;

			if (audioCache != null && item != null) {
				int progress = audioCache.getPosition(item.uri);
				if (progress > 0) {
					seekBar.setProgress(progress);
					setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			} else {
				seekBar.setProgress(0);
			}
		}

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					if (audioService != null) {
						boolean trackActive = playlist != null &&
								playlist.isSamePlaylist(audioService.getPlaylist()) &&
								audioService.currentIndex == trackIndex;

						if (trackActive) {
							audioService.seekTo(progress);
						}

						setCurrentTimeText(FormatUtils.formatMilliseconds(progress));

						if (audioCache != null) {
							audioCache.setPosition(getCurrentUri(), progress);
						}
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

		// Pause is shown only when the service is playing the shown track. Otherwise the play
		// button is shown.
		updateControls(audioService.isPlaying() && trackActive);
	}

	/**
	 * Stops the blink timer and leaves the current time visible. It is used for Playing, Stopped
	 * and Preparing. It does nothing until setCurrentTimeText has looked up the view.
	 */
	private void startTitleBlink() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the blink timer, so the current time flashes. Only the Paused paths call it.
	 */
	private void stopTitleBlink() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Looks the view up lazily and silently skips the update if the layout lacks it.
	 */
	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Returns NONE while the cache service is unbound, so callers treat that the same as an
	 * unknown URI.
	 */
	private CacheStatus getCacheStatus(String contentUrl) {
		if (audioCache != null) {
			return audioCache.getStatus(contentUrl);
		}
		return CacheStatus.NONE;
	}

	/**
	 * Handles broadcasts from the audio service: state changes, position updates, track changes
	 * and errors. The now-playing text action is registered but ignored.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context currentCtx, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				// stateStr must name a PlaybackState constant, since valueOf throws on null or
				// unknown names.
				String stateStr = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerTypeInt = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// The state is applied only when it comes from player type 2 and carries an item
				// that is this playlist's current item at the shown index. Any other state change
				// resets the bar, shows play and stops the blinking.
				if (playerTypeInt == 2 &&
						playlist != null &&
						item != null &&
						playlist.getCurrentIndex() == trackIndex &&
						item.isSameAs(playlist.getCurrentItem())) {
					PlaybackState state = PlaybackState.valueOf(stateStr);

					updateControls(state == PlaybackState.Playing);

					if (state == PlaybackState.Playing) {
						setupSeekBar();
						startTitleBlink();
						showCacheStatus(resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						stopTitleBlink();
						showCacheStatus(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetProgress();
						startTitleBlink();
						showCacheStatus(resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						startTitleBlink();

						if (playlist != null) {
							AudioItem trackItem = playlist.getItem(trackIndex);
							if (trackItem != null &&
									trackItem.isRemote() &&
									(audioCache == null || !audioCache.isCached(trackItem.uri))) {
								showStatusText(getString(R.string.buffering));
							}
						}
					}

					// Go-to-track is rechecked only when playback starts, which is when the
					// service's track can move away from the shown one.
					if (PlaybackState.valueOf(stateStr) == PlaybackState.Playing) {
						updateGotoTrackItem();
					}
				} else {
					resetProgress();
					updateControls(false);
					startTitleBlink();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Updates and saves the position only for the shown URI. A missing SEEK_POSITION
				// reads as 0, which moves the bar to the start.
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (isCurrentTrack(url)) {
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					}

					if (audioCache != null) {
						audioCache.setPosition(url, position);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// The now-playing text is not used on this screen.
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// Follows the service to its new track only when the service holds this playlist
				// and the index differs from the shown one. A missing index arrives as -1.
				int newTrack = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);

				if (newTrack != trackIndex && isServicePlaylistActive()) {
					loadTrack(newTrack);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Errors change the status line only while the audio service is bound.
				if (audioService != null) {
					showCacheStatus(CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Handles cache-service broadcasts. Each branch acts only on the shown URI, or on the two
	 * cache file names, and refreshes the status line and the menu items.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context currentCtx, Intent intent) {
			String action = intent.getAction();

			// Either the shared cache file or this screen's own file finishing loading can change
			// cached status, so the menus are re-evaluated for both.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String cacheFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (cacheFile != null) {
					if (cacheFile.equals("audio_cache.dat") ||
							cacheFile.equals("Podcast_1604926486_bb05fedaf1_cache.dat")) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (url != null && url.length() > 0) {
					if (url.equals(getCurrentUri())) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// Treated the same whether the file was just downloaded or was already in the
				// cache: the progress bar is hidden, the menus are refreshed and DOWNLOADED is
				// shown.
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (url != null && url.length() > 0) {
					if (url.equals(getCurrentUri())) {
						hideDownloadProgress();
						updateMenuItems();
						showCacheStatus(CacheStatus.DOWNLOADED);

						if (url != null && audioCache != null && playlist != null) {
							// Stores the download as DOWNLOADED together with the service's
							// current position. -1 means no service is on this track, so only the
							// status is written.
							int position = -1;

							if (isCurrentPlaying()) {
								position = audioService.getPosition();
							}

							if (position != -1) {
								audioCache.setPositionAndStatus(url, position, CacheStatus.DOWNLOADED);
							} else {
								audioCache.setStatus(url, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				// Shows "deleted" right away and a toast. After 4500 ms it restores the status:
				// PLAYING or PAUSED when the service is in that state, otherwise whatever the
				// cache reports, and then it refreshes the menus.
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (url != null && url.length() > 0) {
					if (url.equals(getCurrentUri())) {
						showStatusText(currentCtx.getString(R.string.status_deleted));

						if (handler != null) {
							Runnable r = new Runnable() {
								@Override
								public void run() {
									if (audioService != null) {
										if (audioService.isPlaying()) {
											showCacheStatus(CacheStatus.PLAYING);
										} else if (audioService.isPaused()) {
											showCacheStatus(CacheStatus.PAUSED);
										} else if (audioCache != null) {
											showCacheStatus(audioCache.getStatus(getCurrentUri()));
										}
									} else if (audioCache != null) {
										showCacheStatus(audioCache.getStatus(getCurrentUri()));
									}
									updateMenuItems();
								}
							};

							handler.postDelayed(r, 4500);
						}

						Toast.makeText(Podcast_1604926486_bb05fedaf1_Episode.this, currentCtx.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				// A cancelled download shows CANCELLED and re-enables the download item through
				// updateMenuItems.
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (url != null && url.length() > 0) {
					if (url.equals(getCurrentUri())) {
						showCacheStatus(CacheStatus.CANCELLED);
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				// A non-empty error message is shown inside the error_message text. Otherwise the
				// generic ERROR label is shown.
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (url != null && url.length() > 0) {
					if (url.equals(getCurrentUri())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							showStatusText(currentCtx.getString(R.string.error_message, errorMessage));
						} else {
							showCacheStatus(CacheStatus.ERROR);
						}
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// The URI arrives in the FILE extra here, not FROM_URI. The status string must
				// name a CacheStatus constant, since valueOf throws on unknown names.
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

				if (fileName != null && fileName.length() > 0) {
					if (fileName.equals(getCurrentUri())) {
						String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");

						if (statusString != null) {
							CacheStatus status = CacheStatus.valueOf(statusString);
							showCacheStatus(status);
							updateMenuItems();
						}
					}
				}
			}
		}
	}

	/**
	 * Handles downloader broadcasts for progress, cancellation and errors, again only for the
	 * shown URI.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context currentCtx, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (url != null && url.length() > 0) {
					if (url.equals(getCurrentUri())) {
						long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

						// With a known total, the text shows both sizes and the bar tracks the
						// bytes, hiding itself once progress reaches the total. For example, 500
						// of 2000 keeps it visible and 2000 of 2000 hides it. With a total of 0,
						// only the size downloaded so far is shown and the bar is left as it was.
						if (totalBytes > 0) {
							String progressText = FormatUtils.formatByteRange(currentCtx, progress, totalBytes, currentCtx.getString(R.string.downloading_x_of_y_bytesize));
							showStatusText(progressText);

							int intProgress = FormatUtils.toIntExact(progress);
							int intTotal = FormatUtils.toIntExact(totalBytes);

							if (downloadProgressBar == null) {
								downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
							}

							if (downloadProgressBar != null) {
								downloadProgressBar.setMax(intTotal);
								downloadProgressBar.setProgress(intProgress);
								downloadProgressBar.setVisibility(intProgress < intTotal ? View.VISIBLE : View.GONE);
							}
						} else {
							String progressText = FormatUtils.formatByteSize(currentCtx, progress, currentCtx.getString(R.string.downloading_x_bytesize));
							showStatusText(progressText);
						}

						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				// Unlike the cache service's CANCELLED branch, this one also hides the download
				// progress bar.
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (url != null && url.length() > 0) {
					if (url.equals(getCurrentUri())) {
						showCacheStatus(CacheStatus.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				// Shows the message when present, or the ERROR label, then hides the progress bar
				// and refreshes the menus.
				String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (url != null && url.length() > 0) {
					if (url.equals(getCurrentUri())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

						if (errorMessage != null && errorMessage.length() > 0) {
							showStatusText(currentCtx.getString(R.string.error_message, errorMessage));
						} else {
							showCacheStatus(CacheStatus.ERROR);
						}
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Used by the pause button, and by the controls container while playing.
	 */
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * Used by the play button, and by the controls container while not playing. It plays with the
	 * player type taken from preferences.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			startPlayback(playbackType);
			getString(R.string.Podcast_1604926486_bb05fedaf1_activity_title);
		}
	}
}
