/*
 * Shows one podcast episode from a playlist and lets the user play, pause, stop, rewind, stream,
 * download, cancel, delete and share it. In onStart it binds to AudioService and AudioCacheService
 * and registers three local broadcast receivers; onStop undoes all of this. The episode on screen
 * is fixed by the pair playlist and trackIndex, and getCurrentFile turns that pair into the URI
 * that every cache call and broadcast filter compares against. User actions call the bound
 * services directly when a reference is held, and otherwise send an action intent to the service.
 * The seek bar, status text, play/pause buttons and menu items are refreshed from service
 * callbacks, from the broadcasts, and from showTrack whenever the shown episode changes.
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

/**
 * Most UI and service state lives in instance fields that the service connections, receivers and
 * click handlers read and write, all on the main thread.
 */
public class Podcast_1604905772_f0a7ca8fc0_Episode extends MivorioActivity {
	/**
	 * Static, so every instance of this screen shares one helper; isAdEnabled asks it with the key
	 * "none".
	 */
	private static MivorioActivity.AdHelper adSettings = new MivorioActivity.AdHelper();

	/**
	 * -1 means the slot has not been looked up yet; onCreate fills it in and showTrack passes it
	 * to ActivityUtils.getActivityTitle.
	 */
	int adSlotId = -1;
	/**
	 * Index into playlist of the episode on screen, or -1 for none. It is saved under "Track"
	 * across configuration changes and compared with the audio service's currentIndex to decide
	 * whether the shown episode is the one playing.
	 */
	private int trackIndex = -1;
	private boolean showShareOption = true;
	/**
	 * Replaced in onStart by the player type from PodcastPreferences; the play button and the
	 * context menu's Play entry pass it to startPlayback.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	/**
	 * Comes from Podcast_1604905772_f0a7ca8fc0_PlaylistManager in onStart or onNewIntent, or is
	 * taken over from the audio service when the service holds a matching playlist.
	 */
	private Playlist playlist;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before onStart, which registers all three receivers with it, and before
		// onStop, which unregisters them.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604905772_f0a7ca8fc0_activity_title);

		// There should be an include file with media controls - load the relevant layout into its ViewStub.
		ViewStub controls = (ViewStub)this.findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.episode_controls);

			// -1 is View.NO_ID, so the inflated root keeps the id given in episode_controls
			// instead of taking the stub's id.
			controls.setInflatedId(-1);
			View inflated = controls.inflate();
			if (inflated == null) {
				// Inflate failed, so remove the include - that will reclaim the space.
				controls.setVisibility(View.GONE);
			}
		}

		// Get reference to media controls layout.
		if (playButton == null) playButton = (ImageButton)this.findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		if (controlsView == null) controlsView = this.findViewById(R.id.buttons);
		if (controlsView != null) registerForContextMenu(controlsView);

		// Get the slot id if we don't have it.
		if (adSlotId == -1) this.adSlotId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604905772_f0a7ca8fc0");

		// Restores the shown track after a configuration change; the value was written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		// The launching intent names the episode with the "TRACK_INDEX" extra; -1 means none was
		// given.
		if (playlist != null && trackIndex == -1) {
			Intent intent = this.getIntent();
			if (intent != null) {
				final int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604905772_f0a7ca8fc0_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}

		// The same container is filled again by loadAds.
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// Volume keys control the music stream while this activity is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Apply default theme colours
		applyColors(-1);
	}

	private int backgroundColor;
	private int accentColor = 0xDFFFFFFF;
	/**
	 * Passing -1 means "use the theme": the text colour of the toolbar_theme attribute becomes the
	 * accent. If the theme has no such attribute, accentColor keeps its current value, at first
	 * the field default. Because -1 is the marker, opaque white (0xFFFFFFFF, which equals -1)
	 * cannot be asked for directly.
	 */
	private void applyColors(int color) {
		if (color == -1) {
			final int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				accentColor = color;
			}
		}else {
			accentColor = color;
		}

		// SRC_IN tints the icons with accentColor while keeping each icon's own alpha shape.
		final ImageView playImage = (ImageView)this.findViewById(R.id.play);
		if (playImage != null) playImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		final ImageView pauseView = (ImageView)this.findViewById(R.id.pause);
		if (pauseView != null) pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

		final TextView currentTime = (TextView)this.findViewById(R.id.time_current);
		if (currentTime != null) currentTime.setTextColor(accentColor);

		final TextView status = (TextView)this.findViewById(R.id.status_text);
		if (status != null) status.setTextColor(accentColor);

		final TextView totalTime = (TextView)this.findViewById(R.id.time_total);
		if (totalTime != null) totalTime.setTextColor(accentColor);

		final TextView track = (TextView)this.findViewById(R.id.track_text);
		if (track != null) track.setTextColor(accentColor);

		final TextView date = (TextView)this.findViewById(R.id.date_text);
		if (date != null) date.setTextColor(accentColor);
	}

	@Override
	protected final void applyColors(int backgroundColor, int foregroundColor) {
		if (backgroundColor != -1) {
			this.backgroundColor = backgroundColor;
			LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControls != null) musicControls.setBackgroundColor(this.backgroundColor);
			LinearLayout episodeHeader = (LinearLayout)findViewById(R.id.episode_header);
			if (episodeHeader != null) episodeHeader.setBackgroundColor(this.backgroundColor);
		}
		applyColors(foregroundColor);
	}

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	@Override
	public final String[] getActivityClasses() {
		// The screen classes come from the activity_000_classes string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604905772_f0a7ca8fc0_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		return adSettings.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		// Every later findViewById targets this layout, and each lookup checks for null, so a view
		// missing from the layout just skips its update.
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final void loadAds() {
		// Reloads the banner into the same contentAdLayout container that onCreate uses.
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onBackPressed() {
		// Don't destroy player on back.
		finish();
		super.onBackPressed();
	}

	/**
	 * Static, so it is shared by every instance; it gates the download entries in both the context
	 * menu and the options menu.
	 */
	private static boolean canDownload = true;
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Add context menu options.
		if (audioCacheService != null && playlist != null) {
			final AudioItem currentTrack = playlist.getItem(trackIndex);
			// Remote, uncached tracks get the download, cancel and stream entries; all other
			// tracks (local, asset or already cached) fall to the else branch and get the play
			// entries.
			if (currentTrack != null && currentTrack.isRemote() && !audioCacheService.isCached(getCurrentFile())) {
				if (canDownload && isDownloadable(getCurrentFile())) {
					addMenuItem(menu, CONTEXT_MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download);
				}
				if (isQueued(getCurrentFile())) {
					addMenuItem(menu, CONTEXT_MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				// Streaming is offered unless the file is already streaming, downloading, cached or in use.
				final String currentFile = getCurrentFile();
				boolean includeStreaming = false;
				if (audioCacheService != null) {
					includeStreaming = true;
					final CacheItem.CacheStatus status = audioCacheService.getStatus(currentFile);
					if (status == CacheItem.CacheStatus.STREAMING
						|| status == CacheItem.CacheStatus.DOWNLOADING
						|| status == CacheItem.CacheStatus.DOWNLOADED
						|| status == CacheItem.CacheStatus.PLAYING
						|| status == CacheItem.CacheStatus.PAUSED) {
						includeStreaming = false;
					}
				}
				if (includeStreaming) addMenuItem(menu, CONTEXT_MENU_STREAM, R.string.audio_context_menu_stream);
				// isCurrentPlaying returns false when audioService is null, so the && stops
				// audioService.isPlaying() from being reached with no service.
				if (isCurrentPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
				}
			}else {
				if (audioService == null) {
					if (!isCurrentPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
					}
				}else {
					// Allow pause only when playing.
					if (!isCurrentPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
					}
					if (isCurrentPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
					}
				}
			}
			// Rewind is offered only once the seek bar has moved past 0.
			if (seekBar != null && seekBar.getProgress() > 0) addMenuItem(menu,
				CONTEXT_MENU_REWIND,
				R.string.audio_context_menu_rewind);
			// audioCacheService cannot be null here because the enclosing block already checked
			// it.
			if (this.audioCacheService.isCached(getCurrentFile())) {
				addMenuItem(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Ids the context menu adds, all in group 0; onContextItemSelected switches on them and hands
	 * any other id to the superclass.
	 */
	private final static int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private final static int CONTEXT_MENU_DOWNLOAD = 12;
	private final static int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private final static int CONTEXT_MENU_STREAM = 14;
	private final static int CONTEXT_MENU_PLAY = 15;
	private final static int CONTEXT_MENU_PAUSE = 16;
	private final static int CONTEXT_MENU_STOP = 17;
	private final static int CONTEXT_MENU_REWIND = 18;
	private final static int CONTEXT_MENU_DELETE = 19;

	/**
	 * Adds an entry only if no entry with that id is already in the menu, so the same entry never
	 * appears twice.
	 */
	private static void addMenuItem(final ContextMenu menu, final int menuId, final int stringId) {
		if (menu.findItem(menuId) == null) {
			menu.add(0, menuId, 0, stringId);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {
		// Uses the play mode from preferences, the same as the play button does.
		case CONTEXT_MENU_PLAY:
			startPlayback(playMode);
			getString(R.string.Podcast_1604905772_f0a7ca8fc0_activity_title);
			return true;
		case CONTEXT_MENU_PAUSE:
			if (isCurrentPlaying()) {
				pausePlayback();
			}
			return true;
		case CONTEXT_MENU_STREAM:
			startPlayback(PlayerType.STREAM);
			getString(R.string.Podcast_1604905772_f0a7ca8fc0_activity_title);
			return true;
		case CONTEXT_MENU_STOP:
			// STOP goes only to a service that is running this playlist, so playback started from
			// a different playlist is left alone.
			if (isPlaylistActive()) {
				intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
				null,
				getApplicationContext(),
				AudioService.class);
				startService(intent);
			}
			return true;
		case CONTEXT_MENU_REWIND:
			// Seeks the service to 0 and stores 0 for the playlist's current item in the cache.
			// The seek bar and time text are reset only when the shown track is the one the
			// service is on.
			if (isPlaylistActive()) {
				audioService.seekTo(0);
				if (this.audioCacheService != null && playlist != null) {
					final AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						this.audioCacheService.setPosition(currentItem.uri, 0);
					}
				}
				if (getSeekBar() != null) {
					if (isCurrentPlaying()) {
						seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
				}
			}
			return true;
		case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
			// A fresh request code from RequestCodes.next() keeps this PendingIntent from
			// matching, and so replacing, one created for another download. The bound call passes
			// autoplay true with the intent; the unbound path sends the same information as
			// AUTOPLAY and AUTOPLAY_INTENT extras.
			if (playlist != null) {
				final AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					int requestCode = RequestCodes.next();
					final PendingIntent playbackIntent = Podcast_1604905772_f0a7ca8fc0.createPlayPendingIntent(this,
						playlist,
						trackIndex,
						audioItem.title,
						requestCode);
					if (audioCacheService != null) {
						audioCacheService.download(getCurrentFile(), false, true, playbackIntent);
					}else {
						intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
						null,
						getApplicationContext(),
						AudioCacheService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playbackIntent);
						startService(intent);
					}
					getString(R.string.Podcast_1604905772_f0a7ca8fc0_activity_title);
				}
			}
			return true;
		case CONTEXT_MENU_DOWNLOAD:
			// Downloads without autoplay; the unbound path sends AUTOPLAY false.
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentFile(), false);
			}else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
				null,
				getApplicationContext(),
				AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case CONTEXT_MENU_CANCEL_DOWNLOAD:
			// Only acts while bound; unlike download and delete, there is no intent to fall back
			// on.
			if (this.audioCacheService != null) {
				this.audioCacheService.cancelDownload(getCurrentFile());
			}
			return true;
		case CONTEXT_MENU_DELETE:
			if (this.audioCacheService != null) {
				this.audioCacheService.delete(getCurrentFile());
			}else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
					null,
					getApplicationContext(),
					AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * View references found lazily and cached; onStop clears statusText and seekBar so they are
	 * looked up again after a restart.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View controlsView;
	private TextView statusText;
	/**
	 * Shows exactly one of play or pause. A tap anywhere on the buttons container pauses while
	 * playing and plays otherwise.
	 */
	private void setPlayPauseVisible(boolean isPlaying) {
		if (playButton == null) playButton = (ImageButton)this.findViewById(R.id.play);
		if (pauseButton == null) pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (controlsView == null) controlsView = this.findViewById(R.id.buttons);

		if (controlsView != null) {
			View.OnClickListener listener = isPlaying ? pauseListener : playListener;
			controlsView.setOnClickListener(listener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Flips on each tick so the current-time text alternates between visible and invisible while
	 * paused.
	 */
	private boolean blinkState;
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		public void run() {
			if (currentTimeText != null) {
				currentTimeText.setVisibility(blinkState ? View.VISIBLE : View.INVISIBLE);
				blinkState = !blinkState;
			}
		}
	});

	/**
	 * Called for the Paused state; stopBlink is called for every other state.
	 */
	private void startBlink() {
		if (blinkTimer != null) blinkTimer.start();
	}
	private void stopBlink() {
		// Forces the text visible so that stopping during an invisible phase does not leave the
		// time hidden.
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads playMode when tapped, so a preference change picked up in onStart applies to the next
	 * tap.
	 */
	final class PlayClickListener implements View.OnClickListener {
		public void onClick(View v) {
			startPlayback(playMode);
			getString(R.string.Podcast_1604905772_f0a7ca8fc0_activity_title);
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		public void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * Created once and handed to the buttons in onCreate and to the container in
	 * setPlayPauseVisible.
	 */
	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();

	private LocalBroadcastManager broadcastManager;
	/**
	 * The "Requested" flags are set as soon as bindService is called and the "Bound" flags only in
	 * onServiceConnected. onStart checks both so it does not bind twice while a connection is
	 * still pending.
	 */
	private boolean audioServiceBound;
	private boolean audioBindRequested;
	private boolean cacheServiceBound;
	private boolean cacheBindRequested;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloadReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	/**
	 * The binder is a WeakBinder whose reference may already be cleared; in that case
	 * audioServiceBound stays false and none of the setup runs.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Extract the actual AudioService instance from the system provided wrapper.
			audioService = (AudioService)((WeakBinder)service).reference.get();
			if (audioService == null) return;

			audioServiceBound = true;

			// Perform initial setup.
			refreshSeekBar();

			// Reload the playlist from the audio service if we lost it.
			if (playlist != null) {
				final Playlist activePlaylist = audioService.getPlaylist();
				if (activePlaylist == null || activePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					// 2 is the same player type this activity puts in the PLAYER_TYPE extra and
					// that AudioServiceReceiver filters on.
					audioService.playerType = 2;
				}else {
					if (playlist.isSamePlaylist(activePlaylist)) {
						// If the playlist has the same id we could be interested in it.
						// The user may be adding tracks while it's active for example.
						playlist = activePlaylist;
					}else {
						// If we had initialised audioService from the stored playlist it would report being prepared too.
						final boolean isPrepared = activePlaylist.state == PlaybackState.Preparing
							|| activePlaylist.state == PlaybackState.Playing
							|| activePlaylist.state == PlaybackState.Paused;
						if (!isPrepared) {
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				}
				// Makes onPrepareOptionsMenu run again now that audioService is set, so the
				// go-to-track item can be shown.
				supportInvalidateOptionsMenu();
				// Restarts the blinking time if the service is paused on the track shown here, for
				// example after coming back to this screen.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == PlaybackState.Paused) {
					final AudioItem currentTrack = playlist.getCurrentItem();
					if (currentTrack != null) {
						if (currentTrack.isSameAs(audioService.getCurrentItem())) startBlink();
					}
				}
			}else {
				// If we are showing a track the playlist may have been retrieved and set from a different activity.
				final Playlist activePlaylist = audioService.getPlaylist();
				if (activePlaylist != null) {
					if (activePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
						final String thisClassName = getClass().getName();
						if (thisClassName.equals(activePlaylist.activityClassName) || thisClassName.contains(activePlaylist.id)) {
							// If the playlist class name matches it could be the thing we want.
							playlist = activePlaylist;
							showTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// Remove reference to AudioService instance when we lose the connection.
			audioServiceBound = false;
			audioService = null;
		}
	};
	private ServiceConnection cacheConnection = new ServiceConnection() {
		// The cache service is both started and bound in onStart, so it keeps running after onStop
		// unbinds.
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Extract the actual cache service instance from the system provided wrapper.
			audioCacheService = (AudioCacheService)((WeakBinder)service).reference.get();
			// Set even if the weak reference is empty; the code below then does nothing.
			cacheServiceBound = true;
			if (audioCacheService != null) {
				// Merges the shared "audio_cache.dat" and then switches to this screen's own cache
				// file. onStart repeats the same pair when the service is still bound.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604905772_f0a7ca8fc0_cache.dat");
				if (playlist != null) {
					final AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						updateCacheStatus(currentItem.uri);
						// If the audio service is already playing this track it owns the seekbar position.
						final boolean isPlaylistPlaying = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& audioService.currentIndex == trackIndex;
						if (!isPlaylistPlaying) {
							updateCacheProgress(currentItem.uri);
						}
					}
					// Menu visibility depends on cache state, which is only known once the service
					// is bound.
					updateMenuItems();
				}
			}
		}
		public void onServiceDisconnected(ComponentName className) {
			// Remove reference to the cache service instance when we lose the connection.
			cacheServiceBound = false;
			audioCacheService = null;
		}
	};

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShareOption) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}else {
			menu.removeItem(R.id.share);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			return true;
		// getCurrentIndex returns -1 when the playlist has no current track, and a toast is shown
		// instead.
		case R.id.goto_current_track:
			if (playlist != null) {
				final int currentTrackIndex = playlist.getCurrentIndex();
				if (currentTrackIndex != -1) {
					showTrack(currentTrackIndex);
				}else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			return true;
		case R.id.download:
			if (this.audioCacheService != null) {
				this.audioCacheService.download(getCurrentFile(), false);
			}else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
					null,
					getApplicationContext(),
					AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case R.id.cancel_download:
			if (this.audioCacheService != null) {
				this.audioCacheService.cancelDownload(getCurrentFile());
			}
			return true;
		case R.id.delete:
			if (this.audioCacheService != null) {
				this.audioCacheService.delete(getCurrentFile());
			}else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
					null,
					getApplicationContext(),
					AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			return true;
		case R.id.share:
			// Builds "title (artist, album, date) uri", leaving out empty parts. For example,
			// title "Ep 5", artist "Sam" and a parseable date give "Ep 5 (Sam, <short date>)
			// <uri>". An unparseable date is dropped, so if the date is the only part the text
			// holds " ()".
			String fileTitle = "";
			String shareTitle = getTitle().toString();
			if (playlist != null) {
				final AudioItem currentTrack = playlist.getItem(trackIndex);
				if (currentTrack != null) {
					fileTitle = currentTrack.title;
					final String artist = currentTrack.artist;
					final String album = currentTrack.album;
					final String dateString = currentTrack.date;
					boolean hasArtist = (artist != null && artist.length() > 0);
					boolean hasAlbum = (album != null && album.length() > 0);
					boolean hasDate = (dateString != null && dateString.length() > 0);
					if(hasArtist || hasAlbum || hasDate) {
						fileTitle += " (";
						if (hasArtist) {
							fileTitle += artist;
							if (hasAlbum) fileTitle += ", " + album;
							if (hasDate) {
								final java.util.Date date = DateParser.parse(dateString);
								if (date != null) {
									fileTitle += ", " + DateUtils.formatDateTime(
										this,
										date.getTime(),
										DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}else if (hasAlbum) {
							fileTitle += album;
							if (hasDate) {
								final java.util.Date date = DateParser.parse(dateString);
								if (date != null) {
									fileTitle += ", " + DateUtils.formatDateTime(
										this,
										date.getTime(),
										DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						}else if (hasDate) {
							final java.util.Date date = DateParser.parse(dateString);
							if (date != null) {
								fileTitle += DateUtils.formatDateTime(
									this,
									date.getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						fileTitle += ")";
					}
					fileTitle += " ";
					fileTitle += currentTrack.uri;
				}
				// With a playlist but no item at trackIndex, fileTitle is still "", so the shared
				// text uses an empty title; with no playlist the activity title is used.
				shareTitle = fileTitle;
			}
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			// The built text is passed as the format argument of the listening_to string.
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareTitle));
			startActivity(sendIntent);
			return true;
		case R.id.stop:
			// Same behaviour as the STOP context menu entry.
			if (isPlaylistActive()) {
				intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
					null,
					getApplicationContext(),
					AudioService.class);
				startService(intent);
			}
			return true;
		case R.id.rewind:
			// Same behaviour as the REWIND context menu entry.
			if (isPlaylistActive()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					final AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						this.audioCacheService.setPosition(currentItem.uri, 0);
					}
				}
				if (getSeekBar() != null) {
					if (isCurrentPlaying()) {
						seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
				}
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Set in onCreateOptionsMenu; null until the menu has been created, so every use checks them.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				// If we are showing the playlist's current track we shouldn't allow the user to go to it.
				// If we are showing a track from another playlist we shouldn't do that either.
				boolean activePlaylistSelected = playlist.isSamePlaylist(audioService.getPlaylist());
				final int currentTrackIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(activePlaylistSelected && currentTrackIndex != -1 && currentTrackIndex != trackIndex);
			}else {
				gotoTrackItem.setVisible(false);
			}
		}
		if (canDownload && audioCacheService != null && playlist != null) {
			final String currentFile = getCurrentFile();
			final AudioItem currentTrack = playlist.getItem(trackIndex);
			final boolean isForDownload = currentTrack != null && currentTrack.isRemote() && !audioCacheService.isCached(currentFile);
			if (downloadItem != null) {
				downloadItem.setVisible(isForDownload && isDownloadable(currentFile));
			}
			if (cancelDownloadItem != null) {
				// Cancel is shown here for QUEUED as well as DOWNLOADING, since isQueued accepts
				// both.
				cancelDownloadItem.setVisible(isForDownload && isQueued(currentFile));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(currentTrack != null && currentTrack.isDownloadable() && audioCacheService.isCached(getCurrentFile()));
			}
		}else {
			if (downloadItem != null) downloadItem.setVisible(false);
			if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
			if (deleteItem != null) deleteItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Returns false while unbound. Otherwise any status except QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING allows a download, so CANCELLED or ERROR lets the user try again.
	 */
	private boolean isDownloadable(final String fileUri) {
		if (this.audioCacheService == null) return false;
		final CacheStatus status = this.audioCacheService.getStatus(fileUri);
		return status != CacheStatus.QUEUED
		&& status != CacheStatus.DOWNLOADING
		&& status != CacheStatus.DOWNLOADED
		&& status != CacheStatus.PLAYING;
	}

	/**
	 * True only for DOWNLOADING, not QUEUED.
	 */
	private boolean isDownloading(final String fileUri) {
		if (this.audioCacheService == null) return false;
		return (this.audioCacheService.getStatus(fileUri) == CacheStatus.DOWNLOADING);
	}

	/**
	 * A download in progress counts as queued, so cancel is offered in both states.
	 */
	private boolean isQueued(final String fileUri) {
		if (this.audioCacheService == null) return false;
		final CacheStatus status = this.audioCacheService.getStatus(fileUri);
		return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
	}

	@Override
	public void onNewIntent(Intent intent) {
		// A new intent may be issued if another episode in the same playlist is played from the selector.
		if (intent != null) {
			setIntent(intent);
			Playlist currentPlaylist = Podcast_1604905772_f0a7ca8fc0_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				this.playlist = currentPlaylist;
			}
			final int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) showTrack(index);
		}
	}

	@Override
	public void onDestroy() {
		// Stops the blink runnable so it does not keep firing after the activity is gone.
		if (blinkTimer != null) blinkTimer.stop();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Save trackIndex for configuration changes.
		savedInstanceState.putInt("Track", trackIndex);
	}

	@Override
	public void onStart() {
		// The track is shown before any binding, so title, date and description appear at once;
		// cache status and playback state fill in when the connections arrive.
		super.onStart();

		// Retrieve the current playlist if we don't have one.
		if (playlist == null) playlist = Podcast_1604905772_f0a7ca8fc0_PlaylistManager.getCurrentPlaylist();
		if (playlist != null) {
			// A track already chosen (restored or set earlier) wins over the launching intent's
			// extra.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}else {
				final Intent intent = this.getIntent();
				if (intent != null) {
					final int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						showTrack(index);
					}
				}
			}
		}

		// Establish which play mode to use - stream or download and play.
		playMode = PodcastPreferences.getPlayerType(this);

		// Skipped if bound or still waiting on an earlier bind; onStop clears both flags.
		if (!audioServiceBound && !audioBindRequested) {
			audioBindRequested = true;

			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
				null,
				getApplicationContext(),
				AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheBindRequested) {
			cacheBindRequested = true;

			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
				null,
				getApplicationContext(),
				AudioCacheService.class);
			this.startService(intent);
			// BIND_IMPORTANT asks the system to treat the service as important to this activity
			// while bound.
			this.bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}else {
			// Still bound from before, so only the cache file selection is redone.
			if (cacheServiceBound && audioCacheService != null) {
				this.audioCacheService.mergeAndDelete("audio_cache.dat");
				this.audioCacheService.setCurrentFile("Podcast_1604905772_f0a7ca8fc0_cache.dat");
			}
		}

		// Each receiver is registered only if its field is null, and onStop nulls the field after
		// unregistering, so every onStart/onStop pair registers once and unregisters once.
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (downloadReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new FileDownloaderReceiver();
			if (downloadReceiver != null) {
				broadcastManager.registerReceiver(downloadReceiver, intentFilter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, intentFilter);
			}
		}

		// Only has an effect while the audio service is still bound; otherwise onServiceConnected
		// calls it.
		refreshSeekBar();
	}

	/**
	 * STOPPED and READY blank the status line; every other status shows its label from
	 * CacheStatus.getLabel.
	 */
	private void updateStatusText(CacheStatus status) {
		if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			}else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Called while audioCacheService still holds the reference, before it is cleared below.
		AudioCacheService.release(this, this.audioCacheService);

		// A bind still pending must be undone too, so the requested flag alone is enough to
		// unbind.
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
			audioCacheService = null;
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
		// Clearing seekBar also ends progressUpdater's rescheduling, because that runnable checks
		// seekBar first.
		seekBar = null;
	}

	/**
	 * Null or empty URIs never match, so a broadcast with no file cannot match the "" that
	 * getCurrentFile returns when no track is shown.
	 */
	private boolean matchesCurrentFile(final String fromUri) {
		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
			return true;
		}
		return false;
	}
	private void setStatusMessage(String message) {
		if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setText(message);
		}
	}
	private void updateCacheStatus(final String currentFile) {
		if (audioCacheService != null) {
			final CacheStatus status = audioCacheService.getStatus(currentFile);
			updateStatusText(status);
		}
	}

	/**
	 * Uses the cache's own status unless it is NONE or the service is unbound. For example, when
	 * the cache reports NONE while audio plays, PLAYING is shown, but a cache STREAMING status is
	 * shown as it is.
	 */
	private CacheItem.CacheStatus resolveCacheStatus(final String fileUri, final CacheItem.CacheStatus defaultStatus) {
		CacheItem.CacheStatus status = (audioCacheService != null) ? audioCacheService.getStatus(fileUri) : CacheItem.CacheStatus.NONE;
		if (status == CacheItem.CacheStatus.NONE) {
			status = defaultStatus;
		}
		return status;
	}
	/**
	 * A saved position of 0 or less puts the seek bar back to the start.
	 */
	private void updateCacheProgress(final String currentFile) {
		if (audioCacheService != null) {
			// The saved position is in milliseconds and goes straight into the seek bar, whose max
			// showTrack sets to the duration times 1000.
			final int savedPosition = audioCacheService.getPosition(currentFile);
			if (savedPosition > 0) {
				getSeekBar();
				if (seekBar != null) {
					final int positionMs = savedPosition;
					seekBar.setProgress(positionMs);
					setCurrentTime(FormatUtils.formatMilliseconds(positionMs));
				}
			}else {
				resetProgress();
			}
		}
	}

	private TextView totalTimeText;
	private void setTotalTime(final String text) {
		if (totalTimeText == null) totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}
	private TextView currentTimeText;
	private void setCurrentTime(final String text) {
		if (currentTimeText == null) currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}
	private SeekBar seekBar;
	/**
	 * Looks up the seek bar only while the field is null; callers check the result and then use
	 * the field directly.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * True when the service is on this playlist, whichever track it is playing.
	 */
	private boolean isPlaylistActive() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Compares with the playlist's own current index, not with the audio service.
	 */
	private boolean isAtCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Stricter than isPlaylistActive: the service must also be on the shown track.
	 */
	private boolean isCurrentPlaying() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
	}

	private void pausePlayback() {
		// The cache status is set to PAUSED before the PAUSE intent goes out, so the cache agrees
		// with the pause even before the service replies.
		if (audioService != null && playlist != null && isCurrentPlaying()) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentFile(), CacheItem.CacheStatus.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE",
				null,
				getApplicationContext(),
				AudioService.class);
			startService(intent);
		}
	}

	/**
	 * Seek bar progress in milliseconds, or 0 when there is no seek bar, so playback then starts
	 * from the beginning.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	/**
	 * Returns "" when there is no playlist or no item at trackIndex.
	 */
	private String getCurrentFile() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}

	/**
	 *	Starts the audio service with the given intent, binding to it if not yet bound.
	 */
	private void startAudioService(Intent intent) {
		// startService keeps the service running apart from any binding. If not yet bound, the
		// seek bar is refreshed later by onServiceConnected; if bound, it is refreshed at once.
		startService(intent);
		if (!audioServiceBound) {
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			return;
		}
		refreshSeekBar();
	}

	/**
	 * Local files and assets go straight to PLAY. Remote files play the cached copy if there is
	 * one, otherwise stream in STREAM mode, otherwise download with autoplay. While the cache
	 * service is unbound a remote file only produces a toast. Items that are neither local, asset
	 * nor remote do nothing.
	 */
	private void startPlayback(final PlayerType mode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				// The playlist is handed to the service first, so the TRACK_INDEX sent in the PLAY
				// intent refers to this playlist.
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			final AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (!item.isLocalFile() && !item.isAsset()) {
					if (!item.isAsset() && item.isRemote()) {
						if (audioCacheService != null) {
							if (audioCacheService.isCached(item.uri)) {
								// Already cached, play the local copy.
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
									null,
									getApplicationContext(),
									AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								// The seek position goes both into the SEEK_TO extra and into the
								// cache, so a later visit restores the same point.
								final int seekPosition = getSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
								audioCacheService.setPosition(item.uri, seekPosition);
								// The label is STREAMING only when the service is already on this
								// file and streaming it; otherwise PLAYING, since a cached copy is
								// played.
								updateStatusText(audioService != null && matchesCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()
									? CacheStatus.STREAMING : CacheStatus.PLAYING);
								startAudioService(intent);
								return;
							}
							if (mode == PlayerType.STREAM) {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
									null,
									getApplicationContext(),
									AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								final int seekPosition = getSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
								audioCacheService.setPosition(item.uri, seekPosition);
								// The reverse choice: PLAYING only if the service is already on
								// this file from a local copy, otherwise STREAMING.
								updateStatusText(audioService != null && matchesCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()
									? CacheStatus.PLAYING : CacheStatus.STREAMING);
								startAudioService(intent);
								return;
							}
							// Download first, playback is started once the download completes.
							if (isDownloadable(item.uri)) {
								final String fileUri = item.uri;
								if (fileUri != null && fileUri.length() > 0) {
									if (StorageUtils.isStorageAvailable()) {
										// Stores the current seek position against the file before
										// the download is started with autoplay.
										audioCacheService.setPosition(item.uri, getSeekPosition());
										if (!audioCacheService.download(fileUri, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
										return;
									}
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
								return;
							}
						}else {
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}else {
					// Local files play directly.
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
						null,
						getApplicationContext(),
						AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					final int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null) {
						audioCacheService.setPosition(item.uri, seekPosition);
					}
					updateStatusText(CacheStatus.PLAYING);
					startAudioService(intent);
				}
			}
		}
	}

	private ProgressBar downloadProgress;
	private void hideDownloadProgress() {
		if (downloadProgress == null) downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null) downloadProgress.setVisibility(View.GONE);
	}

	/**
	 * Shown only while progress is below max; for example 5,000,000 of 5,000,000 bytes hides the
	 * bar.
	 */
	private void showDownloadProgress(final int progress, final int max) {
		if (downloadProgress == null) downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null) {
			downloadProgress.setMax(max);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The playback position is stored with the status only while the audio service is bound and on
	 * this file. Otherwise (-1) only the status changes.
	 */
	private void updateCachedItem(final String fileUri, final CacheStatus status) {
		if (fileUri != null && audioCacheService != null && playlist != null) {
			int playbackPositionMs;
			// The service's position is only meaningful when it is on this file, so it is read
			// only in that case.
			if (audioService != null && fileUri.equals(audioService.getCurrentItem().uri)) {
				playbackPositionMs = audioService.getPosition();
			}else {
				playbackPositionMs = -1;
			}
			// -1 is the marker for "no service position for this file".
			if (playbackPositionMs != -1) {
				audioCacheService.setPositionAndStatus(fileUri, playbackPositionMs, status);
				return;
			}
			audioCacheService.setStatus(fileUri, status);
		}
	}

	/**
	 * Calls supportInvalidateOptionsMenu only when the visibility really changes.
	 */
	private void updateGotoTrackItem() {
		if (gotoTrackItem != null) {
			boolean wasVisible = gotoTrackItem.isVisible();
			boolean canShow = (audioService != null && trackIndex != -1 && isPlaylistActive() && !isAtCurrentTrack());
			if (wasVisible != canShow) {
				gotoTrackItem.setVisible(canShow);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Collects changes in one flag so the menu is invalidated at most once per call; while unbound
	 * or with no playlist, every visible item is hidden.
	 */
	private void updateMenuItems() {
		boolean change = false;
		if (audioCacheService != null && playlist != null) {
			final String currentFile = getCurrentFile();
			final AudioItem currentTrack = playlist.getItem(trackIndex);
			boolean isDownloadableTrack = (currentTrack != null && currentTrack.isRemote() && !audioCacheService.isCached(currentFile));
			if (this.downloadItem != null) {
				boolean wasVisible = this.downloadItem.isVisible();
				// Same test as the download entry in onPrepareOptionsMenu.
				boolean canShow = (isDownloadableTrack && isDownloadable(currentFile));
				if (wasVisible != canShow) {
					change = true;
					downloadItem.setVisible(canShow);
				}
			}
			if (this.cancelDownloadItem != null) {
				boolean wasVisible = this.cancelDownloadItem.isVisible();
				// Unlike onPrepareOptionsMenu, which uses isQueued, cancel here shows only while
				// DOWNLOADING.
				boolean canShow = (isDownloadableTrack && isDownloading(currentFile));
				if (wasVisible != canShow) {
					change = true;
					cancelDownloadItem.setVisible(canShow);
				}
			}
			if (this.deleteItem != null) {
				boolean wasVisible = this.deleteItem.isVisible();
				boolean canShow = (currentTrack != null && currentTrack.isDownloadable() && audioCacheService.isCached(getCurrentFile()));
				if (wasVisible != canShow) {
					change = true;
					deleteItem.setVisible(canShow);
				}
			}
		}else {
			boolean wasVisible;
			if (this.downloadItem != null) {
				wasVisible = this.downloadItem.isVisible();
				if (wasVisible) {
					change = true;
					downloadItem.setVisible(false);
				}
			}
			if (this.cancelDownloadItem != null) {
				wasVisible = this.cancelDownloadItem.isVisible();
				if (wasVisible) {
					change = true;
					cancelDownloadItem.setVisible(false);
				}
			}
			if (this.deleteItem != null) {
				wasVisible = this.deleteItem.isVisible();
				if (wasVisible) {
					change = true;
					deleteItem.setVisible(false);
				}
			}
		}
		if (change) supportInvalidateOptionsMenu();
	}

	/**
	 * Reads the state from the bound service; used by showTrack. onPlaybackStateChanged does the
	 * same work for a state given in a broadcast.
	 */
	private void updatePlaybackState() {
		if (audioService == null) return;

		// Update the UI according to the playback state.
		setPlayPauseVisible(audioService.isPlaying());
		final PlaybackState playbackState = audioService.getState();
		if (playbackState == PlaybackState.Playing) {
			refreshSeekBar();
			stopBlink();
			updateStatusText(resolveCacheStatus(getCurrentFile(), CacheItem.CacheStatus.PLAYING));
		}else if (playbackState == PlaybackState.Paused) {
			startBlink();
			updateStatusText(CacheItem.CacheStatus.PAUSED);
		}else if (playbackState == PlaybackState.Stopped) {
			resetProgress();
			stopBlink();
			updateStatusText(resolveCacheStatus(getCurrentFile(), CacheItem.CacheStatus.STOPPED));
		}else if (playbackState == PlaybackState.Preparing) {
			// "Buffering" is shown only for a remote track with no cached copy; cached and local
			// tracks keep their current status text.
			stopBlink();
			if (playlist != null) {
				final AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem != null) {
					if (currentItem.isRemote()) {
						if (audioCacheService == null || !audioCacheService.isCached(currentItem.uri)) {
							this.setStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}

	/**
	 * Reached from AudioServiceReceiver only after it has checked that the broadcast is about the
	 * shown track.
	 */
	private void onPlaybackStateChanged(final PlaybackState playbackState) {
		setPlayPauseVisible(playbackState == PlaybackState.Playing);
		if (playbackState == PlaybackState.Playing) {
			refreshSeekBar();
			stopBlink();
			updateStatusText(resolveCacheStatus(getCurrentFile(), CacheItem.CacheStatus.PLAYING));
		}else if (playbackState == PlaybackState.Paused) {
			startBlink();
			updateStatusText(CacheItem.CacheStatus.PAUSED);
		}else if (playbackState == PlaybackState.Stopped) {
			resetProgress();
			stopBlink();
			updateStatusText(resolveCacheStatus(getCurrentFile(), CacheItem.CacheStatus.STOPPED));
		}else if (playbackState == PlaybackState.Preparing) {
			stopBlink();
			if (playlist != null) {
				final AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem != null && currentItem.isRemote()
					&& (audioCacheService == null || !audioCacheService.isCached(currentItem.uri))) {
					setStatusMessage(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * Resets only position and time text; the max and the total time are kept.
	 */
	private void resetProgress() {
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		this.setCurrentTime("0:00");
	}

	/**
	 *	Sets up the seek bar and time display for the track being shown.
	 */
	private void refreshSeekBar() {
		// Always looks the seek bar up again, not lazily, so it is reattached after onStop cleared
		// the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			// If a different playlist is active we may not be playing this track if it's even in the playlist.
			final boolean playlistSelected = this.playlist != null && this.playlist.isSamePlaylist(audioService.getPlaylist());
			final boolean showCurrentTrack = playlistSelected && audioService.currentIndex == trackIndex;

			// Live data from the service is used only when it is prepared and on the shown track;
			// otherwise the position saved in the cache is shown, and 0 when there is none.
			if (audioService.isPrepared() && showCurrentTrack) {
				// Max and progress are both in milliseconds, matching the service's getDuration
				// and getPosition.
				seekBar.setMax(audioService.getDuration());
				final int positionMs = audioService.getPosition();
				if (positionMs > 0) {
					seekBar.setProgress(positionMs);
					setCurrentTime(FormatUtils.formatMilliseconds(positionMs));
				}else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				final int totalMs = audioService.getDuration();
				if (totalMs > 0) {
					setTotalTime(FormatUtils.formatMilliseconds(totalMs));
				}else {
					setTotalTime("0:00");
				}
				// Starts the one-second updater only while playing; the updater then schedules
				// itself again.
				if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
			}else {
				final AudioItem currentTrack = playlist != null ? playlist.getItem(trackIndex) : null;
				if (this.audioCacheService != null && currentTrack != null) {
					final int savedPosition = this.audioCacheService.getPosition(currentTrack.uri);
					if (savedPosition > 0) {
						seekBar.setProgress(savedPosition);
						setCurrentTime(FormatUtils.formatMilliseconds(savedPosition));
					}else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}else {
					seekBar.setProgress(0);
				}
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
					// Only user drags are handled. The service seeks only if it is on the shown
					// track, but the new position is always saved in the cache, so a later Play
					// starts from there through getSeekPosition.
					if (fromUser) {
						if (audioService != null) {
							final boolean playlistSelected = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
							final boolean showCurrentTrack = playlistSelected && audioService.currentIndex == trackIndex;
							if (showCurrentTrack) audioService.seekTo(progressValue);
							setCurrentTime(FormatUtils.formatMilliseconds(progressValue));
							if (audioCacheService != null) {
								audioCacheService.setPosition(getCurrentFile(), progressValue);
							}
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}
			});
			// Keeps the buttons right when another track or playlist is playing: play is shown
			// here in that case.
			final boolean isPlaying = audioService.isPlaying() && showCurrentTrack;
			setPlayPauseVisible(isPlaying);
		}
	}

	/**
	 *	Runnable that updates the progress bar every second.
	 */
	private Runnable progressUpdater = new Runnable() {
		// Updates once more while paused but schedules another run only while playing. It stops
		// when onStop clears seekBar or when the service goes away.
		public void run() {
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				// If a different playlist is active we may not be playing this track if it's even in the playlist.
				final boolean playlistSelected = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				final boolean showCurrentTrack = playlistSelected && audioService.currentIndex == trackIndex;
				if (showCurrentTrack) {
					int positionMs = audioService.getPosition();
					if (positionMs > 0) {
						seekBar.setProgress(positionMs);
						setCurrentTime(FormatUtils.formatMilliseconds(positionMs));
					}else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	/**
	 * An index with no item (including -1) is ignored, leaving trackIndex and the display
	 * unchanged. On success trackIndex changes first, so every helper called below works on the
	 * new episode.
	 */
	private void showTrack(int index) {
		if (playlist != null) {
			final AudioItem selectedItem = playlist.getItem(index);
			if (selectedItem != null) {
				trackIndex = index;
				final String title = selectedItem.title;
				final String description = selectedItem.description;
				String date = "";

				if (selectedItem.date != null && selectedItem.date.length() > 0) {
					java.util.Date janDate = DateParser.parse(selectedItem.date);
					final java.util.Date currentDate = new java.util.Date();
					if (janDate != null) {
						// Shows a relative span such as "3 days ago" at minute resolution; a date
						// DateParser cannot read is shown as the raw text.
						date = DateUtils.getRelativeTimeSpanString(janDate.getTime(),
																	currentDate.getTime(),
																	DateUtils.MINUTE_IN_MILLIS,
																	DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}else {
						date = selectedItem.date;
					}
				}

				final int trackNumber = this.trackIndex;
				final Playlist currentPlaylist = this.playlist;

				TextView titleText = (TextView)findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				TextView trackView = (TextView)findViewById(R.id.track_text);
				if (trackNumber != -1 && currentPlaylist != null) {
					// The index is zero-based, so index 0 of a 12-item playlist passes 1 and 12 to
					// the x_of_y string.
					String trackText = getString(R.string.x_of_y, trackNumber + 1, currentPlaylist.size());
					if (trackView != null) {
						trackView.setText(trackText);
						trackView.setVisibility(View.VISIBLE);
					}
				}else {
					if (trackView != null) trackView.setVisibility(View.GONE);
				}
				TextView dateText = (TextView)findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				}else {
					if (dateText != null) dateText.setVisibility(View.GONE);
				}
				TextView descriptionText = (TextView)findViewById(R.id.description_text);
				if (descriptionText != null) {
					descriptionText.setText(description != null ? description : getString(R.string.no_description));
				}
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				String artistName = "";
				if (artistName.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText("");
						artistText.setVisibility(View.VISIBLE);
					}
				}else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}
				updateCacheStatus(selectedItem.uri);
				// Hides a progress bar left from another track unless this track is downloading,
				// in which case the next PROGRESS broadcast updates it.
				if (getCacheStatus(selectedItem.uri) != CacheItem.CacheStatus.DOWNLOADING) hideDownloadProgress();
				// Duration is in seconds: 1800 gives a seek bar max of 1,800,000 ms. A duration of
				// 0 or less leaves the max and total time as they were.
				if (selectedItem.duration > 0) {
					setTotalTime(FormatUtils.formatDuration(selectedItem.duration));
					if (getSeekBar() != null) {
						seekBar.setMax(selectedItem.duration * 1000);
					}
				}
				// Order matters: the saved cache position is drawn first, then updatePlaybackState
				// overwrites the UI with live state when the service is bound.
				updateCacheProgress(selectedItem.uri);
				this.updateGotoTrackItem();
				updateMenuItems();
				this.updatePlaybackState();

				// The page title text is built but not applied.
				getString(R.string.Podcast_1604905772_f0a7ca8fc0_activity_title);
				new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, this.adSlotId)).append(")");
			}
		}
	}

	private CacheStatus getCacheStatus(final String fileUri) {
		if (audioCacheService != null) {
			return audioCacheService.getStatus(fileUri);
		}else {
			return CacheItem.CacheStatus.NONE;
		}
	}

	/**
	 * Created with the activity on the main thread; used for the delayed status reset after a
	 * delete.
	 */
	private final Handler handler = new Handler();
	/**
	 * Receives the audio service's local broadcasts: state, position, track change and error.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				final String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

				final AudioItem audioItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// Only react to state changes for the track shown here.
				if (!(playerType == 2
					&& playlist != null
					&& audioItem != null
					&& playlist.getCurrentIndex() == trackIndex
					&& audioItem.isSameAs(playlist.getCurrentItem()))) {
					resetProgress();
					setPlayPauseVisible(false);
					stopBlink();
				}else {
					// The STATE extra must be the exact name of a PlaybackState constant;
					// Enum.valueOf throws for anything else, including null.
					onPlaybackStateChanged(PlaybackState.valueOf(stateString));
					if (PlaybackState.valueOf(stateString) == PlaybackState.Playing) {
						updateGotoTrackItem();
					}
				}
			}else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Position updates for other files are ignored; for this file the position is
				// drawn and also saved in the cache.
				if (!matchesCurrentFile(uri)) return;
				final int savedPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
				if (getSeekBar() != null) {
					seekBar.setProgress(savedPosition);
					setCurrentTime(FormatUtils.formatMilliseconds(savedPosition));
				}
				if (audioCacheService != null) {
					audioCacheService.setPosition(uri, savedPosition);
				}
			}else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Now playing text changes need no update here.
			}else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				int currentTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Follows the service to its new track only while it runs this playlist; a
				// TRACK_CHANGED equal to the shown index changes nothing.
				if (currentTrackIndex != trackIndex && isPlaylistActive()) {
					showTrack(currentTrackIndex);
				}
			}else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				if (audioService != null) {
					updateStatusText(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Every branch except LOADED ignores broadcasts whose file is not the shown one.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				final String cacheFilename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Reacts only to a reload of the shared cache file or of this screen's own file.
				if (cacheFilename != null && (cacheFilename.equals("audio_cache.dat") || cacheFilename.equals("Podcast_1604905772_f0a7ca8fc0_cache.dat"))) {
					updateMenuItems();
				}
				return;
			}else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				final String sourceUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (sourceUri == null || sourceUri.length() == 0 || !sourceUri.equals(getCurrentFile())) return;
				updateMenuItems();
				return;
			}else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				final String sourceUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (sourceUri == null || sourceUri.length() == 0 || !sourceUri.equals(getCurrentFile())) return;
				hideDownloadProgress();
				updateMenuItems();
				updateStatusText(CacheItem.CacheStatus.DOWNLOADED);
				// Also records the playback position if the service is on this file; otherwise
				// only the status is written.
				updateCachedItem(sourceUri, CacheItem.CacheStatus.DOWNLOADED);
			}else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				final String sourceUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (sourceUri == null || sourceUri.length() == 0 || !sourceUri.equals(getCurrentFile())) return;
				setStatusMessage(context.getString(R.string.status_deleted));
				// Revert the status message after a delay.
				if (handler != null) {
					// After 1500 * 3 = 4500 ms the "deleted" text is replaced by the live status:
					// PLAYING or PAUSED from the service, else the cache status.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (audioService != null) {
								final boolean isPlaying = audioService.isPlaying();
								if (isPlaying) {
									updateStatusText(CacheItem.CacheStatus.PLAYING);
								}else if (audioService.isPaused()) {
									updateStatusText(CacheItem.CacheStatus.PAUSED);
								}else if (audioCacheService != null) {
									updateStatusText(audioCacheService.getStatus(getCurrentFile()));
								}
							}else if (audioCacheService != null) {
								updateStatusText(audioCacheService.getStatus(getCurrentFile()));
							}
							updateMenuItems();
						}
					}, 1500 * 3);
				}
				Toast.makeText(Podcast_1604905772_f0a7ca8fc0_Episode.this,
					context.getString(R.string.downloaded_file_deleted),
					Toast.LENGTH_LONG).show();
				return;
			}else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				final String sourceUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (sourceUri == null || sourceUri.length() == 0 || !sourceUri.equals(getCurrentFile())) return;
				updateStatusText(CacheStatus.CANCELLED);
				updateMenuItems();
				return;
			}else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				final String sourceUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (sourceUri == null || sourceUri.length() == 0 || !sourceUri.equals(getCurrentFile())) return;
				final String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					String statusMessage = context.getString(R.string.error_message, message);
					setStatusMessage(statusMessage);
				}else {
					updateStatusText(CacheStatus.ERROR);
				}
				updateMenuItems();
				return;
			}else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				final String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (fileUri == null || fileUri.length() == 0 || !fileUri.equals(getCurrentFile())) return;
				final String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
				CacheStatus cacheStatus;
				if (stateString != null) {
					// The STATUS extra must name a CacheStatus constant exactly; a missing extra
					// returns early before valueOf is reached.
					cacheStatus = CacheItem.CacheStatus.valueOf(stateString);
				}else {
					return;
				}
				updateStatusText(cacheStatus);
				updateMenuItems();
				return;
			}
		}
	}

	/**
	 * Download progress comes from FileDownloader broadcasts, filtered to the shown file.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				final String downloadUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (downloadUri == null || downloadUri.length() == 0 || !downloadUri.equals(getCurrentFile())) return;
				final long downloadProgressLong = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
				final long downloadSizeLong = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
				// With a known total, shows "x of y" text and the progress bar. A total of 0
				// (unknown or missing) shows only the bytes received and leaves the bar as it is.
				if (downloadSizeLong > 0) {
					setStatusMessage(FormatUtils.formatByteRange(context, downloadProgressLong, downloadSizeLong, context.getString(R.string.downloading_x_of_y_bytesize)));
					showDownloadProgress(FormatUtils.toIntExact(downloadProgressLong), FormatUtils.toIntExact(downloadSizeLong));
				}else {
					final String downloadSizeString = FormatUtils.formatByteSize(context, downloadProgressLong, context.getString(R.string.downloading_x_bytesize));
					setStatusMessage(downloadSizeString);
				}
				updateMenuItems();
			}else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String downloadUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (downloadUri == null || downloadUri.length() == 0 || !downloadUri.equals(getCurrentFile())) return;
				updateStatusText(CacheItem.CacheStatus.CANCELLED);
				hideDownloadProgress();
				updateMenuItems();
			}else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				final String downloadUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (downloadUri == null || downloadUri.length() == 0 || !downloadUri.equals(getCurrentFile())) return;
				final String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					String statusMessage = context.getString(R.string.error_message, message);
					setStatusMessage(statusMessage);
				}else {
					updateStatusText(CacheStatus.ERROR);
				}
				// Hides the bar on error as well as on cancel.
				hideDownloadProgress();
				updateMenuItems();
			}
		}
	}
}
