/*
 * Shows one podcast episode from a playlist and lets the user play, pause, stop, rewind, stream,
 * download, cancel or delete it. onStart fetches the playlist, shows the episode at trackIndex,
 * binds an audio playback service and an audio cache service, and registers three local broadcast
 * receivers; onStop unbinds and unregisters them again. The shown episode controls playback only
 * when the audio service holds the same playlist and its currentIndex equals trackIndex, which
 * most UI updates check first. Playback positions and download status are kept per episode uri in
 * the cache service, so the seek bar can be restored when the episode is not playing.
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

public class Podcast_1604927329_147fc183b2_Episode extends MivorioActivity {

	// ********************************************
	// * SHARED VARIABLES
	// ********************************************

	private static boolean downloadEnabled = true;

	/**
	 * Static, so one instance is shared by every instance of this activity; isAdEnabled asks it
	 * with the key "none".
	 */
	private static MivorioActivity.AdHelper accessChecker = new MivorioActivity.AdHelper();

	// ********************************************
	// * INSTANCE VARIABLES
	// ********************************************

	private LocalBroadcastManager broadcastManager;
	/**
	 * Stays -1 until onCreate looks up the position of the podcast list activity class; showTrack
	 * passes it to ActivityUtils.getActivityTitle.
	 */
	int sourceIndex = -1;
	/**
	 * May be replaced by the audio service's own Playlist instance when both describe the same
	 * playlist, so getCurrentIndex then follows the service.
	 */
	private Playlist playlist;
	/**
	 * Index of the shown episode, -1 when none. It is saved under "Track" and compared with the
	 * service's currentIndex to decide whether this screen's controls act on playback.
	 */
	private int trackIndex = -1;
	/**
	 * When false, onCreateOptionsMenu removes the share entry instead of pinning it to the action
	 * bar.
	 */
	private boolean showShare = true;

	/**
	 * Replaced in onStart by the preference value; the play button and the Play context entry use
	 * it, and for an uncached remote episode a non-STREAM value downloads instead of streaming.
	 */
	private PlayerType playMode = PlayerType.STREAM;

	/**
	 * Captured in onCreateOptionsMenu, so these stay null until the options menu exists; every
	 * method that toggles them checks for null first.
	 */
	private MenuItem goToCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * View references are looked up lazily with findViewById and kept; onStop clears statusText
	 * and seekBar so the next use looks them up again.
	 */
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	private int headerColor;
	/**
	 * Posts the delayed status restore that follows a DELETED broadcast.
	 */
	private final Handler handler = new Handler();

	/**
	 * Tint for the play and pause buttons and the time, status, track and date texts; applyTheme
	 * replaces it whenever it resolves a color.
	 */
	private int themeColor = -536870913;

	// ********************************************
	// * CONSTANTS
	// ********************************************

	// View Id

	private static final int VIEW_ID_DEFAULT = -1;

	// Context Menu Ids

	private static final int MENU_ITEM_DOWNLOAD_AND_PLAY = 11;
	/**
	 * These ids identify long-press menu entries; onContextItemSelected switches on them and
	 * addMenuItem uses them to avoid adding one twice.
	 */
	private static final int MENU_ITEM_DOWNLOAD = 12;
	private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
	private static final int MENU_ITEM_STREAM = 14;
	private static final int MENU_ITEM_PLAY = 15;
	private static final int MENU_ITEM_PAUSE = 16;
	private static final int MENU_ITEM_STOP = 17;
	private static final int MENU_ITEM_REWIND = 18;
	private static final int MENU_ITEM_DELETE = 19;

	// ********************************************
	// * MIVORIO LIFECYCLE
	// ********************************************

	@Override
	protected final void setContentLayout() {
		// Content

		setContentView(R.layout.audio_episode_main);
	}


	@Override
	protected final boolean isAdEnabled() {
		// Asks the shared checker with the key "none" whether banners are shown.
		return accessChecker.isEnabled(this, "none");
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604927329_147fc183b2_activity_title);
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	/**
	 * The stored headerColor colors both the controls bar and the episode header; textColor goes
	 * on to applyTheme, where -1 means read it from the toolbar theme.
	 */
	@Override
	protected final void applyColors(int headerColor, int textColor) {
		// -1 leaves the header background unchanged
		if(headerColor != -1) {
			this.headerColor = headerColor;
			LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
			if(controlsLayout != null) {
				controlsLayout.setBackgroundColor(this.headerColor);
			}
			LinearLayout header = (LinearLayout)findViewById(R.id.episode_header);
			if(header != null) {
				header.setBackgroundColor(this.headerColor);
			}
		}
		applyTheme(textColor);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run first so the base activity sets up its content before the stub and buttons
		// below are looked up.
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604927329_147fc183b2_activity_title);
		// The controls are inflated into this stub. -1 equals View.NO_ID, so the inflated root
		// keeps the id given in its own layout file; if inflation yields nothing the stub is
		// hidden.
		ViewStub vs = (ViewStub)findViewById(R.id.music_controls);
		if(vs != null) {
			vs.setLayoutResource(R.layout.episode_controls);
			vs.setInflatedId(VIEW_ID_DEFAULT);
			View v = vs.inflate();
			if(v == null) {
				vs.setVisibility(View.GONE);
			}
		}

		// Setup buttons
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		// Registering for the context menu makes a long press on play, pause or the buttons area
		// open onCreateContextMenu.
		if(playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if(buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if(buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if(sourceIndex == -1) {
			// Looked up once; a value other than -1 from an earlier run is kept.
			sourceIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604927329_147fc183b2");
		}
		// Only the index is restored here; when playlist is still unset the episode is shown later
		// by onStart, which prefers a restored trackIndex over the intent extra.
		if(savedInstanceState != null) {
			// Restore last index
			trackIndex = savedInstanceState.getInt("Track");
			if(playlist != null) {
				if(trackIndex != -1) {
					showTrack(trackIndex);
				}
			}
		}
		// Falls back to the TRACK_INDEX extra when no index was restored; an extra of -1 makes
		// showTrack return without changing anything.
		if(playlist != null) {
			if(trackIndex == -1) {
				Intent intent = getIntent();
				if(intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					playlist = Podcast_1604927329_147fc183b2_PlaylistManager.getCurrentPlaylist();
					showTrack(index);
				}
			}
		}
		// Fire
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 tells applyTheme to take the text color from the toolbar theme.
		applyTheme(-1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the blink timer so it no longer toggles the time text after the activity is gone.
		if(blinker != null) {
			blinker.stop();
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
	public void onBackPressed() {
		// Finishes explicitly before the default back handling runs.
		finish();
		super.onBackPressed();
	}

	@Override
	public void onNewIntent(Intent intent) {
		if(intent != null) {
			setIntent(intent);
			Playlist currentPlaylist = Podcast_1604927329_147fc183b2_PlaylistManager.getCurrentPlaylist();
			if(currentPlaylist != null) {
				playlist = currentPlaylist;
			}
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if(index != -1) {
				showTrack(index);
			}
		}
	}

	@Override
	public void onStart() {
		// Order matters: the playlist and episode are set up first, so the service connection
		// callbacks and receivers registered below can compare against playlist and trackIndex.
		super.onStart();
		if(playlist == null) {
			playlist = Podcast_1604927329_147fc183b2_PlaylistManager.getCurrentPlaylist();
		}
		if(playlist != null) {
			int index = -1;
			// A restored or earlier trackIndex wins over the intent extra, so a recreated screen
			// keeps showing the episode it had.
			if(trackIndex != -1) {
				index = trackIndex;
				showTrack(index);
			}
			else {
				Intent intent = getIntent();
				if(intent != null) {
					index = intent.getIntExtra("TRACK_INDEX", -1);
					if(index != -1) {
						showTrack(index);
					}
				}
			}
		}

		// Get default player type from preferences
		playMode = PodcastPreferences.getPlayerType(this);

		// audioBindRequested is set before bindService so a second onStart before the connection
		// arrives does not bind twice. Player type 2 is the same value this class sets on the
		// service and checks in broadcasts.
		if(!audioServiceBound && !audioBindRequested) {
			audioBindRequested = true;
			Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			// Set player type (for next source)
			audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is started as well as bound, so it keeps running after onStop unbinds;
		// BIND_IMPORTANT raises its priority while bound.
		if(!cacheServiceBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, (Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT));
		}
		else if(cacheServiceBound && cacheService != null) {
			// Set the cache file names
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604927329_147fc183b2_cache.dat");
		}

		// Create receiver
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

		// Create downloader receiver too

		if(downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if(downloaderReceiver != null) {
				broadcastManager.registerReceiver(downloaderReceiver, filter);
			}
		}

		// And one for the cache/downloader too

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
		// Runs once more after binding is requested; if the service is not connected yet it only
		// restores the saved position, and the connection callback repeats it.
		setupSeekBar();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Save cache state
		AudioCacheService.release(this, cacheService);
		// Unbinds also when a bind was only requested, since bindService was already called for
		// it; all three fields are reset so onStart can bind again.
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
		if(downloaderReceiver != null) {
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if(cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// Drop cached view references
		statusText = null;
		seekBar = null;
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the current track
		outState.putInt("Track", trackIndex);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if(menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Without the cache service or playlist the menu has only its header title.
		if(cacheService == null || playlist == null) {
			return;
		}

		AudioItem item = playlist.getItem(trackIndex);

		// Remote and not yet cached means playback would stream, so download choices are offered
		// here.
		if(item != null && item.isRemote() && !cacheService.isCached(getCurrentUri())) {
			// Remote streaming
			if(downloadEnabled && canDownload(getCurrentUri())) {
				addMenuItem(menu, MENU_ITEM_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, MENU_ITEM_DOWNLOAD, R.string.audio_context_menu_download);
			}
			if(isQueuedOrDownloading(getCurrentUri())) {
				addMenuItem(menu, MENU_ITEM_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
			}
			if(canStream(getCurrentUri())) {
				addMenuItem(menu, MENU_ITEM_STREAM, R.string.audio_context_menu_stream);
			}
			// Pause needs the service to be playing this very episode; Stop also accepts the
			// paused state.
			if(isPlayingCurrent() && audioService.isPlaying()) {
				addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
			}
			if(isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
			}
		}
		else { // Local playing
			if(audioService == null) {
				// Can't be playing
				if(!isPlayingCurrent() || !audioService.isPlaying()) {
					addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
				}
			}
			else {
				// Play is offered unless this episode is the one playing, so a paused or other
				// episode can be started.
				if(!isPlayingCurrent() || !audioService.isPlaying()) {
					addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
				}
				if(isPlayingCurrent() && audioService.isPlaying()) {
					addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
				}
				if(isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
				}
			}
		}
		// Player-independent menu items.
		if(seekBar != null && seekBar.getProgress() > 0) {
			addMenuItem(menu, MENU_ITEM_REWIND, R.string.audio_context_menu_rewind);
		}
		// Delete is offered for any cached episode, whether it was reached by the remote or the
		// local branch.
		if(cacheService.isCached(getCurrentUri())) {
			addMenuItem(menu, MENU_ITEM_DELETE, R.string.audio_context_menu_delete);
		}
	}

	private static void addMenuItem(ContextMenu menu, int id, int title) {
		// Looks the id up first so an entry already in the menu is not added a second time.
		MenuItem item = menu.findItem(id);
		if(item == null) {
			item = menu.add(Menu.NONE, id, Menu.NONE, title);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		switch(item.getItemId()) {
		case MENU_ITEM_PLAY:
			playTrack(playMode);
			break;
			// Download and play
		case MENU_ITEM_DOWNLOAD_AND_PLAY:
			if(playlist != null) {
				AudioItem albumTrack = playlist.getItem(trackIndex);

				if(albumTrack == null) {
					return true;
				}

				// A fresh request code keeps this PendingIntent distinct from earlier ones, so the
				// cache service can later start playback of this episode once the download
				// finishes.
				int requestCode = RequestCodes.next();
				PendingIntent autoplayIntent = Podcast_1604927329_147fc183b2.createPlayPendingIntent(this, playlist, trackIndex, albumTrack.title, requestCode);
				// With a bound cache service the download is requested directly; otherwise the
				// service is started with a DOWNLOAD action carrying the uri, the autoplay flag
				// and the PendingIntent.
				if(cacheService != null) {
					cacheService.download(getCurrentUri(), false, true, autoplayIntent);
				}
				else {
					Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
					startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
					startService(startIntent);
				}
			}
			return true;
			// Download
		case MENU_ITEM_DOWNLOAD:
			// Plain download without autoplay, sent directly or through a started service as
			// above.
			if(cacheService != null) {
				cacheService.download(getCurrentUri(), false);
			}
			else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
			// Stream
		case MENU_ITEM_STREAM:
			playTrack(PlayerType.STREAM);
			break;
			// Cancel download
		case MENU_ITEM_CANCEL_DOWNLOAD:
			// Cancelling needs the bound service; without it nothing is sent.
			if(cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}
			return true;
			// Stop
		case MENU_ITEM_STOP:
			// Stop is sent only when the audio service holds this screen's playlist, so another
			// playlist's playback is left alone.
			if(isPlaylistActive()) {
				intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
			// Pause
		case MENU_ITEM_PAUSE:
			if(isPlayingCurrent()) {
				pausePlayback();
			}
			return true;
			// Rewind
		case MENU_ITEM_REWIND:
			// Rewinds the service, stores position 0 for the service's current item, and resets
			// the seek bar and time text only when the shown episode is the one playing.
			if(isPlaylistActive()) {
				audioService.seekTo(0);
				if(cacheService != null && playlist != null) {
					AudioItem activeItem = playlist.getCurrentItem();
					if(activeItem != null) {
						cacheService.setPosition(activeItem.uri, 0);
					}
				}
				if(getSeekBar() != null && isPlayingCurrent()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		case MENU_ITEM_DELETE:
			if(cacheService != null) {
				cacheService.delete(getCurrentUri());
			}
			else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
		String id = getString(R.string.Podcast_1604927329_147fc183b2_activity_title);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		goToCurrentItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// The share item is pinned to the action bar with its icon, or removed entirely when
		// showShare is false.
		if(showShare) {
			MenuItem item = menu.findItem(R.id.share);
			if(item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// The base activity's createOptionsMenu decides the final return value.
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(goToCurrentItem != null) {
			if(playlist != null && audioService != null) {
				boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				goToCurrentItem.setVisible(playlistActive && currentIndex != -1 && currentIndex != trackIndex);
			}
			else {
				goToCurrentItem.setVisible(false);
			}
		}
		if(downloadEnabled && cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			boolean isStreaming = false;
			AudioItem albumTrack = playlist.getItem(trackIndex);
			// Remote and uncached is the streaming case; download and cancel are offered only
			// then.
			if(albumTrack != null && albumTrack.isRemote() && !cacheService.isCached(uri)) {
				isStreaming = true;
			}
			if(downloadItem != null) {
				downloadItem.setVisible(isStreaming && canDownload(uri));
			}
			if(cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isStreaming && isQueuedOrDownloading(uri));
			}
			if(deleteItem != null) {
				// Delete requires a downloadable episode that is already cached.
				deleteItem.setVisible((albumTrack != null) && albumTrack.isDownloadable() && cacheService.isCached(getCurrentUri()));
			}
		}
		else {
			if(downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if(cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if(deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch(item.getItemId()) {
		case R.id.share:
			// Builds "title (artist, album, date) uri", leaving out missing parts; for example a
			// title, artist and parseable date give "title (artist, date) uri". Without a playlist
			// the activity title is shared instead.
			String s = "";
			String activityName = getTitle().toString();
			if(playlist != null) {
				AudioItem track = playlist.getItem(trackIndex);
				if(track != null) {
					s = track.title;
					String artistName = track.artist;
					String albumName = track.album;
					String pubDateText = track.date;
					boolean hasArtist = artistName != null && artistName.length() > 0;
					boolean hasAlbum = albumName != null && albumName.length() > 0;
					boolean hasDate = pubDateText != null && pubDateText.length() > 0;
					if(hasArtist || hasAlbum || hasDate) {
						s += " (";
						if(hasArtist) {
							s += artistName;
							if(hasAlbum) {
								s += ", " + albumName;
							}
							if(hasDate) {
								// A date that DateParser cannot read is left out of the text.
								Date pubDate = DateParser.parse(pubDateText);
								if(pubDate != null) {
									s += ", " + DateUtils.formatDateTime(Podcast_1604927329_147fc183b2_Episode.this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}
						else if(hasAlbum) {
							s += albumName;
							if(hasDate) {
								Date pubDate = DateParser.parse(pubDateText);
								if(pubDate != null) {
									s += ", " + DateUtils.formatDateTime(Podcast_1604927329_147fc183b2_Episode.this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}
						else if(hasDate) {
							Date pubDate = DateParser.parse(pubDateText);
							if(pubDate != null) {
								s += DateUtils.formatDateTime(Podcast_1604927329_147fc183b2_Episode.this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						s += ")";
					}
					s += " ";
					s += track.uri;
				}
				activityName = s;
			}
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The built text is placed into the listening_to string before being sent as plain
			// text.
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, activityName));
			startActivity(intent);
			return true;
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			return true;
		case R.id.download:
			if(cacheService != null) {
				cacheService.download(getCurrentUri(), false);
			}
			else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case R.id.cancel_download:
			if(cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}
			return true;
		case R.id.delete:
			if(cacheService != null) {
				cacheService.delete(getCurrentUri());
			}
			else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			return true;
		case R.id.rewind:
			// Same rewind steps as the context menu entry.
			if(isPlaylistActive()) {
				audioService.seekTo(0);
				if(cacheService != null && playlist != null) {
					AudioItem activeItem = playlist.getCurrentItem();
					if(activeItem != null) {
						cacheService.setPosition(activeItem.uri, 0);
					}
				}
				if(getSeekBar() != null && isPlayingCurrent()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		case R.id.stop:
			if(isPlaylistActive()) {
				intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		case R.id.goto_current_track:
			if(playlist != null) {
				// Jumps to the episode the playlist marks as current, or explains with a toast
				// that there is none.
				int currentIndex = playlist.getCurrentIndex();
				if(currentIndex != -1) {
					showTrack(currentIndex);
					return true;
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					return true;
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return true;
			}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// ********************************************
	// * AUDIO SERVICE
	// ********************************************

	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioService = (AudioService)((WeakBinder)service).reference.get();
			if(audioService == null) {
				return;
			}
			audioServiceBound = true;

			// With the service now known, the seek bar can show the live position if this episode
			// is the active one.
			setupSeekBar();

			// When this screen has a playlist: if the service holds the same one, its instance is
			// adopted so both share the current index; if the service holds another that is not
			// preparing, playing or paused, ours replaces it; an empty service just receives ours.
			if(playlist != null) {
				// Set playlist
				Playlist servicePlaylist = audioService.getPlaylist();
				if(servicePlaylist != null && servicePlaylist.size() != 0) {
					if(playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
					}
					else if(servicePlaylist.state != AudioService.PlaybackState.Preparing
							&& servicePlaylist.state != AudioService.PlaybackState.Playing
							&& servicePlaylist.state != AudioService.PlaybackState.Paused) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				}
				else {
					// Set the playlist
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				// Menu visibility depends on the service, so the options menu is rebuilt now that
				// it is bound.
				supportInvalidateOptionsMenu();
				if(audioService != null) {
					boolean audioPaused = false;
					// Get the current item
					if(playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
						audioPaused = true;
					}
					if(audioPaused) {
						AudioItem item = playlist.getCurrentItem();
						if(item != null) {
							if(item.isSameAs(audioService.getCurrentItem())) {
								startBlinking();
							}
						}
					}
				}
			}
			else {
				// Update UI
				Playlist servicePlaylist = audioService.getPlaylist();
				if(servicePlaylist != null && servicePlaylist.size() > 0) {
					if(audioService.getPlayerType() == 2) {
						String className2 = Podcast_1604927329_147fc183b2_Episode.this.getClass().getName();
						if(className2.equals(servicePlaylist.activityClassName) || className2.contains(servicePlaylist.activityName)) {
							// Trust service
							playlist = servicePlaylist;
							showTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Cleared so every later null check treats the service as gone.
			audioServiceBound = false;
			audioService = null;
		}
	};

	/**
	 * Null whenever the audio service is not connected; most methods check it before use.
	 */
	private AudioService audioService;
	private boolean audioServiceBound;
	/**
	 * True from bindService until onStop, so onStart does not issue a second bind while waiting
	 * for the connection.
	 */
	private boolean audioBindRequested;
	private AudioServiceReceiver audioReceiver;

	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// STATE_CHANGED updates the controls only for player type 2 when the service's item is
			// this screen's current episode; any other state change resets the seek bar, shows the
			// play button and stops blinking. PlaybackState.valueOf throws if the state extra is
			// missing or not a constant name.
			String action = intent.getAction();
			if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int sourceId = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// Only act if this source is podcast and item is the current one of our playlist
				if(sourceId == 2 && playlist != null && item != null
						&& playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem())) {
					updatePlaybackState(AudioService.PlaybackState.valueOf(state));
					if(AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
						updateGoToItem();
					}
				}
				else {
					resetSeekBar();
					setPlayingButtons(false);
					stopBlinking();
				}
			}
			else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Positions are in milliseconds; each one is shown and also stored in the cache
				// service so it can be restored when the episode is not playing.
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if(isCurrentTrack(file)) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if(getSeekBar() != null) {
						seekBar.setProgress(seekPosition);
						String activeTime = "";
						activeTime = FormatUtils.formatMilliseconds(seekPosition);
						setCurrentTime(activeTime);
					}
					if(cacheService != null) {
						cacheService.setPosition(file, seekPosition);
					}
				}
			}
			else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Not used
			}
			else if("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// This local trackIndex is the service's new index; the field is reached through
				// the outer instance. The screen follows the service only while it plays this
				// playlist.
				int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				if(trackIndex != Podcast_1604927329_147fc183b2_Episode.this.trackIndex
						&& isPlaylistActive()) {
					showTrack(trackIndex);
				}
			}
			else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// The error status is shown only while the audio service is bound.
				if(audioService != null) {
					setStatusText(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Maps a playback state to the buttons, seek bar, blinking and status text. For Playing, a
	 * cache status such as DOWNLOADED is shown in preference to PLAYING, which is used only when
	 * the cache reports NONE. Preparing shows "buffering" only for a remote, uncached episode and
	 * returns without touching the status; other states also return unchanged.
	 */
	private void updatePlaybackState(AudioService.PlaybackState state) {
		setPlayingButtons(state == AudioService.PlaybackState.Playing);
		CacheItem.CacheStatus status;
		if(state == AudioService.PlaybackState.Playing) {
			setupSeekBar();
			stopBlinking();
			status = resolveCacheStatus(getCurrentUri(), CacheItem.CacheStatus.PLAYING);
		}
		else if(state == AudioService.PlaybackState.Paused) {
			startBlinking();
			status = CacheItem.CacheStatus.PAUSED;
		}
		else if(state == AudioService.PlaybackState.Stopped) {
			resetSeekBar();
			stopBlinking();
			status = resolveCacheStatus(getCurrentUri(), CacheItem.CacheStatus.STOPPED);
		}
		else {
			if(state == AudioService.PlaybackState.Preparing) {
				stopBlinking();
				if(playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if(item != null && item.isRemote() && (cacheService == null || !cacheService.isCached(item.uri))) {
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
			return;
		}
		setStatusText(status);
	}

	private void startAudioIntent(final Intent intent) {
		// The service is started first so it keeps running on its own, then bound if this screen
		// has no connection yet; an existing connection only needs the seek bar refreshed.
		startService(intent);

		if(audioServiceBound == false) {
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			setupSeekBar();
		}
	}

	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Plays with the preferred player type, the same as the Play context entry.
			playTrack(playMode);
			String id = getString(R.string.Podcast_1604927329_147fc183b2_activity_title);
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			pausePlayback();
		}
	}

	/**
	 * Held as fields so setPlayingButtons can swap the buttons area between the play and pause
	 * listeners.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	// ********************************************
	// * AUDIO DOWNLOADER
	// ********************************************

	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch acts only when the broadcast's uri equals the shown episode's uri, so
			// downloads of other episodes do not change this screen.
			String action = intent.getAction();
			if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(from != null && from.length() > 0 && from.equals(getCurrentUri())) {
					long currentSize = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long totalSize = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// A positive total means the size is known: for example 2,500,000 of
					// 10,000,000 bytes sets max 10,000,000 and progress 2,500,000 with the bar
					// visible; the bar hides once progress reaches the total. Without a total only
					// the byte count is shown.
					if(totalSize > 0) { // Content-Length was returned
						setStatusMessage(FormatUtils.formatByteRange(context, currentSize, totalSize, context.getString(R.string.downloading_x_of_y_bytesize)));

						int currentProgress = FormatUtils.toIntExact(currentSize);
						int total = FormatUtils.toIntExact(totalSize);

						if(downloadProgress == null) {
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
						}
						if(downloadProgress != null) {
							downloadProgress.setMax(total);
							downloadProgress.setProgress(currentProgress);
							downloadProgress.setVisibility(currentProgress < total ? View.VISIBLE : View.GONE);
						}
					}
					else {
						setStatusMessage(FormatUtils.formatByteSize(context, currentSize, context.getString(R.string.downloading_x_bytesize)));
					}
					updateMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(from != null && from.length() > 0 && from.equals(getCurrentUri())) {
					setStatusText(CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(from != null && from.length() > 0 && from.equals(getCurrentUri())) {
					// A non-empty error message is shown as text; otherwise the generic ERROR
					// status label is used.
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if(errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else {
						setStatusText(CacheItem.CacheStatus.ERROR);
					}
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/**
	 * Registered in onStart and set back to null in onStop.
	 */
	private FileDownloaderReceiver downloaderReceiver;

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Except LOADED, which matches the two cache file names, each branch acts only when
			// the broadcast's uri equals the shown episode's uri. STATUS_CHANGE reads it from the
			// FILE extra, the others from FROM_URI.
			String action = intent.getAction();
			if("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if(filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604927329_147fc183b2_cache.dat"))) {
					// Once either cache file is loaded, the cached state is known, so menu
					// visibility can be recomputed.
					updateMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					updateMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					hideDownloadProgress();
					updateMenuItems();
					setStatusText(CacheItem.CacheStatus.DOWNLOADED);

					// Position is -1 when the audio service is not on this track. Then only the
					// status is stored, leaving any earlier saved position unchanged.
					if(uri != null && cacheService != null && playlist != null) {
						final int position;
						// Only the service knows the live position, so it is read only while this
						// episode is the one it plays.
						if(isPlayingCurrent()) {
							position = audioService.getPosition();
						}
						else {
							position = -1;
						}
						// Save state
						if(position != -1) {
							cacheService.setPositionAndStatus(uri, position, CacheItem.CacheStatus.DOWNLOADED);
						}
						else {
							cacheService.setStatus(uri, CacheItem.CacheStatus.DOWNLOADED);
						}
					}
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					// The deleted message stays 4.5 seconds, then the status falls back to
					// playing, paused or the cache status, in that order of preference, and the
					// menu is refreshed.
					setStatusMessage(context.getString(R.string.status_deleted));
					if(handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(audioService != null) {
									if(audioService.isPlaying()) {
										setStatusText(CacheItem.CacheStatus.PLAYING);
									}
									else if(audioService.isPaused()) {
										setStatusText(CacheItem.CacheStatus.PAUSED);
									}
									else if(cacheService != null) {
										setStatusText(cacheService.getStatus(getCurrentUri()));
									}
								}
								else if(cacheService != null) {
									setStatusText(cacheService.getStatus(getCurrentUri()));
								}
								updateMenuItems();
							}
						}, 4500);
					}
					// The toast is shown at once, independent of the delayed status restore.
					Toast.makeText(Podcast_1604927329_147fc183b2_Episode.this, context.getString(R.string.downloaded_file_deleted),
							Toast.LENGTH_LONG).show();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					setStatusText(CacheItem.CacheStatus.CANCELLED);
					updateMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if(errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else {
						setStatusText(CacheItem.CacheStatus.ERROR);
					}
					updateMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if(uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if(statusString != null) {
						// valueOf throws if the status string is not a CacheStatus constant name.
						CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusString);
						setStatusText(status);
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart and set back to null in onStop.
	 */
	private AudioCacheServiceReceiver cacheReceiver;

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// cacheServiceBound is set even if the weak reference is empty; the work below then
			// runs only with a service.
			cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheServiceBound = true;
			if(cacheService != null) {
				// The shared cache file is merged and deleted before this podcast's own file is
				// made current, the same order as in onStart.
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604927329_147fc183b2_cache.dat");
				if(playlist != null) {
					final AudioItem albumTrack = playlist.getItem(trackIndex);
					if(albumTrack != null) {
						updateStatusFor(albumTrack.uri);
						boolean activeTrack = false;
						if(audioService != null) {
							boolean isActiveAlbum = playlist.isSamePlaylist(audioService.getPlaylist());
							activeTrack = isActiveAlbum && audioService.currentIndex == trackIndex;
						}

						// When the audio service is already playing this episode, setupSeekBar
						// shows its live position, so the saved position is restored only for
						// other episodes.
						if(!activeTrack) {
							restoreProgress(albumTrack.uri);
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

	/**
	 * Null whenever the cache service is not connected; status checks then report NONE or false.
	 */
	private AudioCacheService cacheService;
	private boolean cacheServiceBound;
	private boolean cacheBindRequested;

	/**
	 * The cache service's status wins unless it is NONE: with DOWNLOADED stored and default
	 * PLAYING the result is DOWNLOADED, with NONE stored or no service it is PLAYING.
	 */
	private CacheItem.CacheStatus resolveCacheStatus(String fileName, CacheItem.CacheStatus defaultStatus) {
		CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;
		if(cacheService != null) {
			status = cacheService.getStatus(fileName);
		}
		if (status == CacheItem.CacheStatus.NONE) {
			status = defaultStatus;
		}
		return status;
	}

	// ********************************************
	// * MIVORIO MISC
	// ********************************************

	private void playTrack(PlayerType playerType) {
		// Hands this playlist to the audio service with autoplay before choosing how to play.
		// Local files and assets play at once; live streams return; remote episodes play from
		// cache, stream in STREAM mode, or otherwise start a download. Each path stores the seek
		// bar position for the episode first.
		if(playlist == null) {
			return;
		}
		// An index outside the playlist stops here before the service's playlist is touched.
		if(!playlist.isValidIndex(trackIndex)) {
			return;
		}
		if(audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			// Set autoplay
			audioService.setAutoPlay(true);
		}

		AudioItem albumTrack = playlist.getItem(trackIndex);

		if(albumTrack == null) {
			return;
		}

		if(albumTrack.isLocalFile() || albumTrack.isAsset()) {
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			// Set player type (for next source)
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

			// Playback starts from the seek bar position, in milliseconds, which is also saved so
			// the cache keeps it.
			int position = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
			if(cacheService != null) {
				cacheService.setPosition(albumTrack.uri, position);
			}

			setStatusText(CacheItem.CacheStatus.PLAYING);
			startAudioIntent(intent);
			return;
		}
		else if(albumTrack.isLiveStream()) {
			return;
		}
		else if(albumTrack.isRemote()) {
			if(cacheService != null) {
				String filePath = albumTrack.uri;
				// Check if cached
				boolean cached = cacheService.isCached(filePath);
				if(cached) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					// Set player type (for next source)
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

					int position = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
					cacheService.setPosition(albumTrack.uri, position);

					// A cached episode shows PLAYING unless the service is already streaming this
					// same episode.
					CacheItem.CacheStatus status = CacheItem.CacheStatus.PLAYING;
					if(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri))  {
						if(audioService.isStreaming()) {
							status = CacheItem.CacheStatus.STREAMING;
						}
					}
					setStatusText(status);
					startAudioIntent(intent);
				}
				else {
					if(playerType == PlayerType.STREAM) {
						// In stream mode, stream track
						Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						// Set player type (for next source)
						intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

						int position = getSeekPosition();
						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
						cacheService.setPosition(albumTrack.uri, position);

						// Streaming shows STREAMING unless the service already plays this episode
						// from a local file.
						CacheItem.CacheStatus status = CacheItem.CacheStatus.STREAMING;
						if(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri))  {
							if(audioService.isPlayingLocalFile()) {
								status = CacheItem.CacheStatus.PLAYING;
							}
						}
						setStatusText(status);
						startAudioIntent(intent);
					}
					else {
						// Download track
						if(canDownload(filePath)) {
							if(filePath != null && filePath.length() > 0) {
								if(StorageUtils.isStorageAvailable()) {
									int position = getSeekPosition();
									cacheService.setPosition(albumTrack.uri, position);
									// The second argument asks the cache service to play once
									// downloaded; false from download means the request could not
									// be started.
									if(!cacheService.download(filePath, true)) {
										Toast.makeText(Podcast_1604927329_147fc183b2_Episode.this, R.string.error_unable_to_start_download,
												Toast.LENGTH_LONG).show();
									}
								}
								else {
									Toast.makeText(Podcast_1604927329_147fc183b2_Episode.this, R.string.error_external_storage_not_available,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
			}
			else {
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * on=true shows pause and hides play, and a tap on the buttons area then pauses; on=false does
	 * the reverse.
	 */
	private void setPlayingButtons(boolean on) {

		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if(buttonsView != null) {
			buttonsView.setOnClickListener(on ? pauseClickListener : playClickListener);
		}

		if(playButton != null) {
			playButton.setVisibility(on ? View.GONE : View.VISIBLE);
		}
		if(pauseButton != null) {
			pauseButton.setVisibility(on ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False without a cache service and for QUEUED, DOWNLOADING, DOWNLOADED and PLAYING; any other
	 * status such as NONE, PAUSED or STREAMING allows a download.
	 */
	private boolean canDownload(String uri) {
		if(cacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status = cacheService.getStatus(uri);
		return (status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING);
	}

	/**
	 * False without a cache service and for STREAMING, DOWNLOADING, DOWNLOADED, PLAYING and
	 * PAUSED.
	 */
	private boolean canStream(String uri) {
		if(cacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status = cacheService.getStatus(uri);
		return (status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING && status != CacheItem.CacheStatus.PAUSED);
	}

	private boolean isDownloading(String uri) {
		if(cacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status = cacheService.getStatus(uri);
		return status == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * Download is pending or running; drives the cancel entries in the context and options menus.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		if(cacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status = cacheService.getStatus(uri);
		return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
	}

	private void applyTheme(int textColor) {

		// Special theming; -1 means take the color from the toolbar theme

		if(textColor == -1) {
			int themeResource = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			// With no toolbar theme resource the previous themeColor is kept.
			if(themeResource != 0) {
				textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResource));
				themeColor = textColor;
			}
		}
		else {
			themeColor = textColor;
		}

		// The tint is applied with SRC_IN so only the icons' shapes take the theme color.
		ImageView playButtonView = (ImageView)findViewById(R.id.play);
		if(playButtonView != null) {
			playButtonView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseButtonView = (ImageView)findViewById(R.id.pause);
		if(pauseButtonView != null) {
			pauseButtonView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView currentTime = (TextView)findViewById(R.id.time_current);
		if(currentTime != null) {
			currentTime.setTextColor(themeColor);
		}
		TextView status = (TextView)findViewById(R.id.status_text);
		if(status != null) {
			status.setTextColor(themeColor);
		}
		TextView totalTime = (TextView)findViewById(R.id.time_total);
		if(totalTime != null) {
			totalTime.setTextColor(themeColor);
		}
		TextView trackText = (TextView)findViewById(R.id.track_text);
		if(trackText != null) {
			trackText.setTextColor(themeColor);
		}
		TextView dateText = (TextView)findViewById(R.id.date_text);
		if(dateText != null) {
			dateText.setTextColor(themeColor);
		}
	}

	/**
	 * An index with no item leaves trackIndex and every view unchanged.
	 */
	private void showTrack(int index) {

		if(playlist == null) {
			return;
		}
		AudioItem item = playlist.getItem(index);
		if(item == null) {
			return;
		}
		trackIndex = index;

		String artist = "";
		String pubDateText = item.date;
		if(pubDateText != null && pubDateText.length() > 0) {
			Date pubDate = DateParser.parse(pubDateText);
			Date current = new Date();
			if(pubDate != null) {
				// Shown relative to now, such as minutes or days ago; a date that cannot be parsed
				// is shown as stored.
				pubDateText = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), current.getTime(), DateUtils.MINUTE_IN_MILLIS,
						(DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE)).toString();
			}
			else {
				pubDateText = item.date;
			}
		}

		String title = item.title;
		String description = item.description;

		TextView titleView = (TextView)findViewById(R.id.title_text);
		if(titleView != null) {
			titleView.setText(title);
		}

		TextView trackView = (TextView)findViewById(R.id.track_text);
		String trackNumber = null;
		// Numbers are one-based: index 2 in a playlist of 10 passes 3 and 10 to the x_of_y string.
		if(trackIndex != -1) {
			if(playlist != null) {
				trackNumber = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			}
		}
		if(trackNumber != null) {
			if(trackView != null) {
				trackView.setText(trackNumber);
				trackView.setVisibility(View.VISIBLE);
			}
		}
		else {
			if(trackView != null) {
				trackView.setVisibility(View.GONE);
			}
		}

		TextView dateView = (TextView)findViewById(R.id.date_text);
		if(pubDateText != null && pubDateText.length() > 0) {
			if(dateView != null) {
				dateView.setText(pubDateText);
				dateView.setVisibility(View.VISIBLE);
			}
		}
		else {
			if(dateView != null) {
				dateView.setVisibility(View.GONE);
			}
		}

		TextView descriptionView = (TextView)findViewById(R.id.description_text);
		if(descriptionView != null) {
			descriptionView.setText(description == null ? getString(R.string.no_description) : description);
		}

		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistView = (TextView)findViewById(R.id.artist_text);
		if(artist.length() > 0) {
			if(artistHeading != null) {
				artistHeading.setVisibility(View.VISIBLE);
			}
			if(artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}
			if(artistView != null) {
				artistView.setText(artist);
				artistView.setVisibility(View.VISIBLE);
			}
		}
		else {
			if(artistHeading != null) {
				artistHeading.setVisibility(View.GONE);
			}
			if(artistLine != null) {
				artistLine.setVisibility(View.GONE);
			}
			if(artistView != null) {
				artistView.setVisibility(View.GONE);
			}
		}

		// The download bar is left visible only while this episode is downloading, so a new
		// episode does not show the previous episode's progress.
		updateStatusFor(item.uri);
		CacheItem.CacheStatus status = getCacheStatus(item.uri);
		if(status != CacheItem.CacheStatus.DOWNLOADING) {
			hideDownloadProgress();
		}

		// Set total time text
		if(item.duration > 0) {
			setTotalTime(FormatUtils.formatDuration(item.duration));

			// Set max of seek bar
			if(getSeekBar() != null) {
				seekBar.setMax(item.duration*1000);
			}
		}
		restoreProgress(item.uri);

		// The go-to entry, menu and play state are refreshed last, after trackIndex and the views
		// describe the new episode.
		updateGoToItem();
		updateMenuItems();
		syncPlaybackState();

		String id = getString(R.string.Podcast_1604927329_147fc183b2_activity_title);
		String activityTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, sourceIndex) + ")";
	}

	private boolean isCurrentTrack(String name) {
		// A null or empty name never matches, so nothing matches while getCurrentUri returns ""
		// for a missing episode.
		return name != null && name.length() > 0 && name.equals(getCurrentUri());
	}

	private CacheItem.CacheStatus getCacheStatus(String uri) {
		if(cacheService == null) {
			return CacheItem.CacheStatus.NONE;
		}
		return cacheService.getStatus(uri);
	}

	/**
	 * STOPPED and READY leave the status blank; every other status shows its label.
	 */
	private void setStatusText(CacheItem.CacheStatus status) {
		if(statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if(statusText != null) {
			if(status == CacheItem.CacheStatus.STOPPED) {
				statusText.setText("");
			}
			else if (status == CacheItem.CacheStatus.READY) {
				statusText.setText("");
			}
			else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Shows free text such as buffering or byte counts in the same view as the status labels.
	 */
	private void setStatusMessage(String status) {
		if(statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if(statusText != null) {
			statusText.setText(status);
		}
	}

	/**
	 * Without a cache service the status text is left as it is.
	 */
	private void updateStatusFor(String uri) {
		if(cacheService != null) {
			CacheItem.CacheStatus status = cacheService.getStatus(uri);
			setStatusText(status);
		}
	}

	/**
	 * A saved position of 0 or less puts the seek bar and time text back to the start.
	 */
	private void restoreProgress(String uri) {
		if(cacheService != null) {
			final int position = cacheService.getPosition(uri);
			if(position > 0) {
				// Set current time text and seek bar position
				if(getSeekBar() != null) {
					seekBar.setProgress(position);
					String activeTime = "";
					activeTime = FormatUtils.formatMilliseconds(position);
					setCurrentTime(activeTime);
				}
			}
			else {
				resetSeekBar();
			}
		}
	}

	private void setTotalTime(String text) {
		if(totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if(totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	private void setCurrentTime(String text) {
		if(currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if(currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	/**
	 * Looked up lazily; onStop clears the field so a later call finds the view again.
	 */
	private SeekBar getSeekBar() {
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * True when the service holds this playlist, whichever episode it plays.
	 */
	private boolean isPlaylistActive() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Uses the playlist's own current index, which follows the service only when the service's
	 * playlist instance was adopted.
	 */
	private boolean isCurrentTrackIndex() {
		return (playlist != null && playlist.getCurrentIndex() == trackIndex);
	}

	/**
	 * True only when the service holds this playlist and its current index is the shown episode.
	 */
	private boolean isPlayingCurrent() {
		return audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
	}

	private void pausePlayback() {
		// Only if service is handling our playlist and track
		if(audioService == null || playlist == null || !(playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)) {
			return;
		}
		// Save paused state
		if(cacheService != null) {
			cacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);
		}
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
		startService(intent);
	}

	private int getSeekPosition() {
		// Position in milliseconds, 0 when no seek bar is found.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	private String getCurrentUri() {
		if(playlist != null) {
			final AudioItem item = playlist.getItem(trackIndex);
			if(item != null) {
				return item.uri;
			}
		}
		// An empty string stands for no episode; uri comparisons such as isCurrentTrack reject it.
		return "";
	}

	private void hideDownloadProgress() {
		if(downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if(downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	private void updateGoToItem() {
		// Visible while the service plays this playlist at another index: playing index 4 while
		// showing 2 shows it. The menu is invalidated only when visibility actually changed.
		if(goToCurrentItem != null) {
			boolean changed = false;
			boolean following = goToCurrentItem.isVisible();
			boolean shouldFollow = audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrackIndex();
			if(following != shouldFollow) {
				goToCurrentItem.setVisible(shouldFollow);
				changed = true;
			}
			if(changed) {
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Download and cancel are shown only while the item is remote and not cached, delete once it is
	 * cached. Without a cache service or playlist they are all hidden.
	 */
	private void updateMenuItems() {
		if(cacheService != null && playlist != null) {
			// changed collects whether any item flipped, so the menu is invalidated at most once
			// and only when needed.
			boolean changed = false;
			String uri = getCurrentUri();
			final AudioItem item = playlist.getItem(trackIndex);
			final boolean stream = item != null && item.isRemote() && !cacheService.isCached(uri);
			if(downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean canShow = stream && canDownload(uri);
				if(visible != canShow) {
					downloadItem.setVisible(canShow);
					changed = true;
				}
			}
			if(cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				// Here cancel follows DOWNLOADING only, while onPrepareOptionsMenu also counts
				// QUEUED.
				boolean canShow = stream && isDownloading(uri);
				if(visible != canShow) {
					cancelDownloadItem.setVisible(canShow);
					changed = true;
				}
			}
			if(deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean canShow = (item != null) && item.isDownloadable() && cacheService.isCached(getCurrentUri());
				if(visible != canShow) {
					deleteItem.setVisible(canShow);
					changed = true;
				}
			}
			if(changed) {
				supportInvalidateOptionsMenu();
			}
		}
		else {
			boolean changed = false;
			if(downloadItem != null) {
				if(downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					changed = true;
				}
			}
			if(cancelDownloadItem != null) {
				if(cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					changed = true;
				}
			}
			if(deleteItem != null) {
				if(deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					changed = true;
				}
			}
			if(changed) {
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Reads the state straight from the service, with the same mapping as updatePlaybackState, so
	 * a newly shown episode reflects playback without waiting for a broadcast.
	 */
	private void syncPlaybackState() {
		if(audioService != null) {
			// The buttons follow whether the service is playing at all, before the state checks
			// below.
			setPlayingButtons(audioService.isPlaying());

			AudioService.PlaybackState state = audioService.getState();
			CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;
			if(state == AudioService.PlaybackState.Playing) {
				setupSeekBar();
				stopBlinking();
				status = resolveCacheStatus(getCurrentUri(), CacheItem.CacheStatus.PLAYING);
				setStatusText(status);
			}
			else if(state == AudioService.PlaybackState.Paused) {
				startBlinking();
				status = CacheItem.CacheStatus.PAUSED;
				setStatusText(status);
			}
			else if(state == AudioService.PlaybackState.Stopped) {
				resetSeekBar();
				stopBlinking();
				status = resolveCacheStatus(getCurrentUri(), CacheItem.CacheStatus.STOPPED);
				setStatusText(status);
			}
			else if(state == AudioService.PlaybackState.Preparing) {
				stopBlinking();
				if(playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if(item != null && item.isRemote() && (cacheService == null || !cacheService.isCached(item.uri))) {
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}

	/**
	 * Puts the seek bar at 0 and the time text to "0:00".
	 */
	private void resetSeekBar() {
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		String activeTime = "0:00";
		setCurrentTime(activeTime);
	}

	/**
	 * The view is looked up again on each call. When the service is prepared on this episode, the
	 * bar takes the service's duration and position and starts the one-second updater if playing;
	 * otherwise it shows the position saved in the cache service.
	 */
	private void setupSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null && audioService != null) {
			boolean isActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
			if(audioService.isPrepared() && isActive) {
				// Update position
				seekBar.setMax(audioService.getDuration());
				int activePosition = audioService.getPosition();
				String activeTime = "";
				if(activePosition > 0) {
					seekBar.setProgress(activePosition);
					activeTime = FormatUtils.formatMilliseconds(activePosition);
				}
				else {
					seekBar.setProgress(0);
					activeTime = "0:00";
				}
				setCurrentTime(activeTime);
				int activeDuration = audioService.getDuration();
				String activeLength = "";
				// A duration of 0 or less is shown as "0:00".
				if(activeDuration > 0) {
					activeLength = FormatUtils.formatMilliseconds(activeDuration);
				}
				else {
					activeLength = "0:00";
				}
				setTotalTime(activeLength);
				// Run progress updater
				if(audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				String activeTime = "";
				AudioItem item = null;
				if(playlist != null) {
					item = playlist.getItem(trackIndex);
				}
				if(cacheService != null && item != null) {
					int position = cacheService.getPosition(item.uri);
					if(position > 0) {
						seekBar.setProgress(position);
						activeTime = FormatUtils.formatMilliseconds(position);
					}
					else {
						seekBar.setProgress(0);
						activeTime = "0:00";
					}
					setCurrentTime(activeTime);
				}
				else {
					seekBar.setProgress(0);
				}
			}
			// A user drag seeks the service only when this episode is active, but the position is
			// always saved, so a later play starts from it.
			seekBar.setOnSeekBarChangeListener(
					new SeekBar.OnSeekBarChangeListener() {
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							if(fromUser && audioService != null) {
								if(playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
									audioService.seekTo(progress);
								}
								setCurrentTime(FormatUtils.formatMilliseconds(progress));
								// Save state locally as well for when player changes
								if(cacheService != null) {
									cacheService.setPosition(getCurrentUri(), progress);
								}
							}
						}
						public void onStartTrackingTouch(SeekBar seekBar) {
						}
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					}
					);
			// Shows pause only while the service plays this very episode.
			setPlayingButtons((audioService.isPlaying() && isActive) ? true : false);
		}
	}

	/**
	 * Refreshes the bar every 1000 ms and reposts itself only while playing, so the chain ends
	 * when playback pauses or stops, or when the seek bar or service is gone.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if(seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				boolean isActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
				if(isActive) {
					int activePosition = audioService.getPosition();
					if(activePosition > 0) {
						seekBar.setProgress(activePosition);
						setCurrentTime(FormatUtils.formatMilliseconds(activePosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				if(audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Each tick toggles the time text between visible and invisible; startBlinking runs it while
	 * paused.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if(currentTimeText != null) {
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	/**
	 * Visibility to apply on the next blink tick; it flips after every toggle.
	 */
	private boolean blinkVisible;

	private void startBlinking() {
		if(blinker != null) {
			blinker.start();
		}
	}

	private void stopBlinking() {
		// The timer is stopped only when the time text is known, and the text is then made visible
		// so it does not stay hidden after a blink.
		if(blinker != null) {
			if(currentTimeText != null) {
				blinker.stop();
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}

}
