/*
 * Shows one episode from a playlist and drives its playback and download through two bound
 * services: an audio player and an audio cache. onStart picks the playlist and track, binds both
 * services and registers three local broadcast receivers; onStop unbinds the services and
 * unregisters the receivers, so each start is paired with one stop. The service connections match
 * this activity's playlist against the one the audio service holds. The receivers feed playback
 * state, seek positions, download progress and cache status back into the controls, and only act
 * on broadcasts for the URI of the episode on screen. Menu actions call the services directly when
 * bound, or fall back to startService intents when the cache service is not bound. playlist and
 * trackIndex are the shared state that every helper reads to find the current episode.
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

public class Podcast_1604903647_ca9066e304_Episode extends MivorioActivity
{
	/**
	 * Static, so it applies to every instance. When false, onPrepareOptionsMenu and
	 * updateDownloadMenu hide the download, cancel and delete options, and the context menu leaves
	 * out both download entries.
	 */
	private static boolean allowCacheDownload = true;

	/**
	 * One helper shared by all instances. isAdEnabled asks it with the key "none".
	 */
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

	/**
	 * Attached to the pause button and, while playing, to the buttons area by setPlaybackControls.
	 * pausePlayback only sends a pause when the audio service is on this playlist and on this
	 * episode.
	 */
	private class PauseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			pausePlayback();
		}
	}

	/**
	 * Stays -1 until onCreate looks up where the podcast list class sits among the activity
	 * classes. showEpisode passes it to ActivityUtils to get a title suffix.
	 */
	int activityIndex = -1;
	/**
	 * Index into playlist of the episode on screen. It is -1 until showEpisode accepts an index,
	 * and it is saved under "Track" when the activity is recreated. It is compared with the
	 * service's current index to decide whether live progress belongs to this screen.
	 */
	private int trackIndex = -1;
	/**
	 * Comes from the playlist manager. When isSamePlaylist matches, it is replaced by the
	 * service's own instance so both sides read the same current index.
	 */
	private Playlist playlist;

	// True if a share button or menu item should be available
	private boolean shareEnabled = true;

	// Variables for managing the player type and audio/cache binding
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Resolved through a weak binder reference when the connection arrives, and set back to null
	 * on disconnect and in onStop. Callers check it for null before each use.
	 */
	private AudioService audioService;
	/**
	 * True only once onServiceConnected has received a live service object.
	 */
	private boolean audioBound;
	/**
	 * Set when bindService is called, before the callback arrives. onStart and startAudio check it
	 * so they don't bind again while a connection is still pending.
	 */
	private boolean audioBindRequested;

	/**
	 * Cache service instance, valid only between onServiceConnected and onServiceDisconnected or
	 * onStop. Callers test this reference, not cacheBound, before using the service.
	 */
	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	/**
	 * Set in onStart when binding begins. It is cleared in onStop only when the binding was
	 * established.
	 */
	private boolean cacheBindRequested;

	/**
	 * Created on the activity's thread. It runs the delayed status restore that follows a DELETED
	 * broadcast.
	 */
	private final Handler handler = new Handler();

	// Client side broadcast receivers
	private AudioServiceReceiver audioReceiver;
	/**
	 * The three receivers are null while unregistered. onStart creates and registers each only
	 * when it is null, and onStop unregisters and clears each one, so a receiver is never
	 * registered twice.
	 */
	private FileDownloaderReceiver downloadReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Fetched in onCreate, before onStart registers anything, because every receiver registration
	 * goes through it.
	 */
	private LocalBroadcastManager localBroadcastManager;

	/** Background color of the music controls and the episode header. */
	private int highlightColor;

	/** Color for text and icons in the music controls area. */
	private int textColor = -0x20000001;

	// Menu items to show/hide
	private MenuItem gotoCurrentItem;
	/**
	 * downloadItem, cancelDownloadItem and deleteItem are captured in onCreateOptionsMenu. They
	 * stay null until the menu exists, and the visibility helpers skip null items.
	 */
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	// Views for music controls and episode status
	private ProgressBar downloadProgressBar;
	/**
	 * Looked up lazily by setStatusText and setStatusMessage. onStop clears it so the next lookup
	 * finds the current view.
	 */
	private TextView statusText;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	/**
	 * Both listener instances are created once and reused. setPlaybackControls swaps them on the
	 * shared buttons area instead of making new objects.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private ImageButton pauseButton;
	private PauseClickListener pauseClickListener = new PauseClickListener();
	/**
	 * Container of the two buttons. Its click listener follows the play state, so tapping anywhere
	 * in it toggles between play and pause.
	 */
	private View buttonsView;


	@Override
	public String[] getActivityClasses()
	{
		// Resource array of activity class names that the base activity uses to resolve the app's
		// screens.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitle()
	{
		return getString(R.string.Podcast_1604903647_ca9066e304_activity_title);
	}

	@Override
	protected boolean isHomeActivity()
	{
		// Returning true marks this screen as a home activity for the base class.
		return true;
	}

	@Override
	protected boolean isAdEnabled()
	{
		// The ad decision is delegated to the shared helper with the fixed key "none".
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected void applyColors(int primaryColor, int accentColor)
	{
		// A primaryColor of -1 keeps the current highlight and leaves the two backgrounds alone.
		// accentColor is always forwarded to the one-argument overload, where -1 means "read from
		// the theme".
		if (primaryColor != -1)
		{
			highlightColor = primaryColor;

			// Either container may be missing from a given layout, so each lookup is null-checked
			// before it is painted.
			final LinearLayout musicControlsHolder = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControlsHolder != null)
			{
				musicControlsHolder.setBackgroundColor(highlightColor);
			}

			final LinearLayout headerHolder = (LinearLayout) findViewById(R.id.episode_header);
			if (headerHolder != null)
			{
				headerHolder.setBackgroundColor(highlightColor);
			}
		}

		// Resolves to the private single-int overload, which tints the icons and texts of the
		// controls area.
		applyColors(accentColor);
	}

	@Override
	protected String getActivityType()
	{
		return "Podcast Episode";
	}

	@Override
	protected void setContentLayout()
	{
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public void loadAds()
	{
		// The base class loads its ads first, then a banner goes into this layout's
		// contentAdLayout holder.
		super.loadAds();

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before onStart, because onStart registers all three receivers through this
		// manager.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604903647_ca9066e304_activity_title);

		// The music controls are inflated from a ViewStub in the activity layout
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		// The controls come from a ViewStub. The stub is null once it has been inflated, so the
		// block only runs the first time the id still resolves to the stub.
		if (controlsStub != null)
		{
			controlsStub.setLayoutResource(R.layout.episode_controls);
			// NO_ID keeps the inflated root's own id from the controls layout instead of
			// overwriting it with another one.
			controlsStub.setInflatedId(View.NO_ID);
			// If inflation gives no view, the stub is hidden so it takes no space.
			if (controlsStub.inflate() == null)
			{
				controlsStub.setVisibility(View.GONE);
			}
		}

		// Cached button references are looked up only when missing. setPlaybackControls repeats
		// the same lazy lookup, so either method may be the first to fill them.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			// Registering for the context menu makes a long press on play, pause or the buttons
			// area open the menu built in onCreateContextMenu.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null)
		{
			registerForContextMenu(buttonsView);
		}

		// Done only once per instance: the index stays at its first lookup while the object lives.
		if (activityIndex == -1)
		{
			activityIndex = ActivityUtils.indexOfActivityClass(this,
				"com.mivorio.dev468896.app500418.Podcast_1604903647_ca9066e304");
		}

		if (savedInstanceState != null)
		{
			// The saved track is restored here. It is shown immediately only if a playlist is
			// already present; otherwise restorePlaylistAndTrack in onStart shows it once the
			// playlist manager supplies one.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1)
			{
				showEpisode(trackIndex);
			}
		}

		// Fallback for a first launch: the episode index comes from the TRACK_INDEX extra, with -1
		// when it is absent.
		if (playlist != null && trackIndex == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604903647_ca9066e304_PlaylistManager.getCurrentPlaylist();
				showEpisode(index);
			}
		}

		// Banner into the content holder, the same call loadAds makes.
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Routes the hardware volume keys to the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 makes the text and icon colour come from the toolbar theme attribute.
		applyColors(-1);
	}

	@Override
	public void onDestroy()
	{
		// The blink timer is stopped before teardown so its runnable stops toggling the time view.
		if (blinkTimer != null)
		{
			blinkTimer.stop();
		}

		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		// finish is called before the base handling, so the activity closes even if the base class
		// would otherwise navigate elsewhere.
		finish();
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Only the track index is saved. The playlist itself is fetched again from the playlist
		// manager in onStart.
		outState.putInt("Track", trackIndex);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The playlist and track must be settled before binding. onServiceConnected arrives later
		// and compares this.playlist with the service's playlist, so a null playlist there takes
		// the "adopt the service's playlist" branch instead.
		restorePlaylistAndTrack();

		// Read on every start, so a change made on the preferences screen applies when the user
		// comes back here.
		playerType = PodcastPreferences.getPlayerType(this);

		// The application context is used as the intent's package context, so the service
		// component does not depend on this activity instance.
		final Context context = getApplicationContext();

		// Binds only when neither a connection nor a pending request exists; both flags are
		// cleared in onStop, so a restart binds again.
		if (!audioBound && !audioBindRequested)
		{
			audioBindRequested = true;

			Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, context, AudioService.class);
			// Player type 2 is the value that the connection, the receivers and playEpisode all
			// use for this screen.
			audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

			// BIND_AUTO_CREATE creates the service if it is not running. The result reaches
			// audioConnection asynchronously.
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindRequested)
		{
			// Start the cache service and bind to it
			cacheBindRequested = true;
			final Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, context, AudioCacheService.class);

			// The cache service is started as well as bound, so it keeps running after this screen
			// unbinds in onStop. BIND_IMPORTANT raises its priority while bound.
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound && audioCacheService != null)
		{
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604903647_ca9066e304_cache.dat");
		}


		// Install the audio receiver
		if (audioReceiver == null)
		{
			// Playback broadcasts from the audio service. CATEGORY_DEFAULT is added so intents
			// that carry that category still match the filter.
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();

			if (audioReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioReceiver, audioFilter);
			}
		}

		// Install the file downloader receiver
		if (downloadReceiver == null)
		{
			// Broadcasts of the file downloader. The DOWNLOADED action is in the filter, but the
			// receiver only acts on PROGRESS, CANCELLED and ERROR.
			IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloadReceiver = new FileDownloaderReceiver();
			if (downloadReceiver != null)
			{
				localBroadcastManager.registerReceiver(downloadReceiver, downloadFilter);
			}
		}

		// Install the cache receiver
		if (cacheReceiver == null)
		{
			// Broadcasts of the cache service. Each action maps to a branch of
			// AudioCacheServiceReceiver.
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null)
			{
				localBroadcastManager.registerReceiver(cacheReceiver, cacheFilter);
			}
		}

		// Brings the seek bar up to date right away. When the service is not connected yet, this
		// returns early and the connection callback calls it again.
		refreshProgressUi();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// The cache service is released first, while audioCacheService still holds the instance;
		// it is set to null a few lines below.
		AudioCacheService.release(this, audioCacheService);

		// A bind that is still pending is undone as well as an established one. Both flags are
		// reset so the next onStart binds fresh.
		if (audioBound || audioBindRequested)
		{
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
			audioService = null;
		}

		// Only an established cache binding is undone here, and cacheBindRequested is cleared
		// together with it.
		if (cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}

		// Each receiver is unregistered and nulled, so onStart's null checks register it exactly
		// once on the next start.
		if (audioReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloadReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}

		if (cacheReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Cached views are dropped so refreshProgressUi and setStatusText look them up again after
		// a restart.
		statusText = null;
		seekBar = null;
	}

	// ---------------------------------------------------------------------------------------------
	//  Service connections
	// ---------------------------------------------------------------------------------------------

	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The binder carries only a weak reference. A null result means the service object is
			// gone; the method then returns with audioBound still false.
			audioService = (AudioService) ((WeakBinder) service).reference.get();

			if (audioService == null)
			{
				return;
			}

			audioBound = true;

			// The bar is refreshed first, so a service that is already playing this track shows
			// its position before the playlist is reconciled.
			refreshProgressUi();

			if (playlist != null)
			{
				// Make sure the service has the same playlist as this activity
				Playlist currentPlaylist = audioService.getPlaylist();
				// Three outcomes. Same playlist: this activity adopts the service's instance.
				// Different playlist in Preparing, Playing or Paused: the service is left alone.
				// Different and idle, or a service with no items: this activity's playlist is
				// pushed with player type 2. Example: the service is playing a different podcast,
				// so it keeps playing it, and this screen shows no live progress.
				if (currentPlaylist != null && currentPlaylist.size() != 0)
				{
					if (playlist.isSamePlaylist(currentPlaylist))
					{
						playlist = currentPlaylist;
					}
					else if (currentPlaylist.state == AudioService.PlaybackState.Preparing ||
						currentPlaylist.state == AudioService.PlaybackState.Playing ||
						currentPlaylist.state == AudioService.PlaybackState.Paused)
					{
						// Leave an active playlist alone
					}
					else
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				// Asks for onPrepareOptionsMenu to run again, so the goto-current item reflects
				// the reconciled playlist.
				supportInvalidateOptionsMenu();

				if (audioService != null)
				{
					// Paused on exactly this episode starts the blinking time display, the same
					// cue that onPlaybackStateChanged gives for Paused.
					if (playlist.getCurrentIndex() == trackIndex &&
						audioService.state == AudioService.PlaybackState.Paused)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem()))
						{
							startBlinking();
						}
					}
				}
			}
			else
			{
				// No playlist of its own: this screen takes the service's playlist only when the
				// service runs player type 2 and the playlist names this activity, either by its
				// exact class name or by containing its activityName. It then shows the service's
				// current episode.
				Playlist currentPlaylist = audioService.getPlaylist();
				if (currentPlaylist != null && currentPlaylist.size() > 0)
				{
					if (audioService.getPlayerType() == 2)
					{
						String currentClassName = Podcast_1604903647_ca9066e304_Episode.this.getClass().getName();
						if (currentClassName.equals(currentPlaylist.activityClassName) || currentClassName.contains(currentPlaylist.activityName))
						{
							playlist = currentPlaylist;
							showEpisode(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			// Drops the service reference. Code that runs after this sees a null service and falls
			// back to the saved cache positions.
			audioBound = false;
			audioService = null;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// Callers test audioCacheService itself, not cacheBound, so the null check below
			// guards each later use of the service.
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();

			cacheBound = true;

			if (audioCacheService != null)
			{
				// Merges the shared "audio_cache.dat" data and then makes this podcast's file
				// current, in the same order as the already-bound path of onStart.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604903647_ca9066e304_cache.dat");

				if (playlist != null)
				{
					// The status line is refreshed for the episode on screen. The saved position
					// is only applied when the service is not playing this track, because in that
					// case refreshProgressUi and POSITION_CHANGED already drive the bar.
					AudioItem currentTrack = playlist.getItem(trackIndex);
					if (currentTrack != null)
					{
						refreshCacheStatus(currentTrack.uri);

						// The saved position only applies when the service isn't playing this track
						if (!isPlayingCurrentTrack())
						{
							restoreDownloadProgress(currentTrack.uri);
						}
					}

					// The menu items depend on the cached state, which only became known with this
					// connection.
					updateDownloadMenu();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			cacheBound = false;
			audioCacheService = null;
		}
	};


	// --------------------------------------------------------------------------------------------
	// View management methods
	// --------------------------------------------------------------------------------------------

	/**
	 * Apply the textColor to all text and icons. Icons are tinted with the colour, so they need
	 * an alpha channel for this to be useful. Supports -1 for textColor to use the text color
	 * specified in the theme file.
	 *
	 * @param textColor
	 */
	private void applyColors(int textColor)
	{
		// -1 asks for the toolbar theme's text colour. If the theme attribute is missing (id 0),
		// the field keeps its previous value and that colour is applied.
		if (textColor == -1)
		{
			// Grab it from the theme XML
			int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0)
			{
				textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
				this.textColor = textColor;
			}
		}
		else
		{
			this.textColor = textColor;
		}

		ImageView imageView;

		imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null)
		{
			// SRC_IN keeps the icon's alpha and replaces its colour, so only icons with
			// transparent areas keep their shape.
			imageView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null)
		{
			imageView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
		}

		TextView tv;

		tv = (TextView) findViewById(R.id.time_current);
		if (tv != null)
			tv.setTextColor(this.textColor);

		tv = (TextView) findViewById(R.id.status_text);
		if (tv != null)
			tv.setTextColor(this.textColor);

		tv = (TextView) findViewById(R.id.time_total);
		if (tv != null)
			tv.setTextColor(this.textColor);

		tv = (TextView) findViewById(R.id.track_text);
		if (tv != null)
			tv.setTextColor(this.textColor);

		tv = (TextView) findViewById(R.id.date_text);
		if (tv != null)
			tv.setTextColor(this.textColor);
	}

	private void setStatusText(CacheItem.CacheStatus status)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null)
		{
			// STOPPED and READY clear the line. Any other status shows its own label, for example
			// PAUSED shows the paused label.
			if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY)
			{
				statusText.setText("");
			}
			else
			{
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Shows free text instead of a status label: buffering, byte counts, error messages and the
	 * deleted notice.
	 */
	private void setStatusMessage(String statusMessage)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null)
		{
			statusText.setText(statusMessage);
		}
	}

	/**
	 * Does nothing without a cache service, so the line keeps whatever it showed before.
	 */
	private void refreshCacheStatus(String fromUri)
	{
		if (audioCacheService != null)
		{
			setStatusText(audioCacheService.getStatus(fromUri));
		}
	}

	/**
	 * Lazily finds the bar. Callers then use the seekBar field directly once this has returned
	 * non-null.
	 */
	private SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);

		return seekBar;
	}

	/**
	 * Total time text, lazily bound to the time_total view.
	 */
	private void setTotalTime(String timeText)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(timeText);
		}
	}

	private void setCurrentTime(String timeText)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(timeText);
		}
	}


	/**
	 * Example: playing true hides play, shows pause and makes a tap on the buttons area pause.
	 * Playing false does the reverse.
	 */
	private void setPlaybackControls(boolean playing)
	{
		if (playButton == null)
		{
			playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if (buttonsView == null)
		{
			buttonsView = this.findViewById(R.id.buttons);
		}

		if (buttonsView != null)
		{
			buttonsView.setOnClickListener(
				playing ?
					pauseClickListener :
					playClickListener);
		}


		if (playButton != null)
		{
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null)
		{
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}


	/**
	 * Plays with the preferred player type read from the preferences in onStart.
	 */
	private class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			playEpisode(playerType);

			String activityTitle = getString(R.string.Podcast_1604903647_ca9066e304_activity_title);
		}
	}

	// =============================================================================================
	// BUSINESS LOGIC
	// =============================================================================================


	/**
	 * Set the context menu, so that it shows the action items
	 * in order and with the correct titles and enabled properties.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The header title is set before the service checks, so the menu still opens with a header
		// when either service or the playlist is missing.
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null)
			return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Without the cache service or a playlist, only the header is shown and no actions are
		// offered.
		if (audioCacheService == null || playlist == null)
			return;

		final AudioItem currentTrack = playlist.getItem(trackIndex);

		// First branch: a remote episode that is not cached, offering download, cancel, stream,
		// pause and stop. Second branch: a local or already cached episode, offering play, pause
		// and stop.
		if (currentTrack != null && currentTrack.isRemote() && !audioCacheService.isCached(getCurrentUri()))
		{
			// Both download entries need the static switch on and a status that allows a new
			// download, such as NONE, ERROR or CANCELLED.
			if (allowCacheDownload && canDownload(getCurrentUri()))
			{
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}

			// Cancel is offered for an episode that is QUEUED or DOWNLOADING.
			if (isQueuedOrDownloading(getCurrentUri()))
			{
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			}

			boolean canStream = false;
			String currentUri = getCurrentUri();
			if (audioCacheService != null)
			{
				CacheItem.CacheStatus currentStatus = audioCacheService.getStatus(currentUri);
				// Streaming is offered unless the episode is already streaming, downloading,
				// downloaded, playing or paused. For example, QUEUED still offers it.
				canStream =
					currentStatus != CacheItem.CacheStatus.STREAMING &&
						currentStatus != CacheItem.CacheStatus.DOWNLOADING &&
						currentStatus != CacheItem.CacheStatus.DOWNLOADED &&
						currentStatus != CacheItem.CacheStatus.PLAYING &&
						currentStatus != CacheItem.CacheStatus.PAUSED;
			}

			if (canStream)
			{
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}

			// isPlayingCurrentTrack is true only when audioService is non-null, so the call that
			// follows it is evaluated only when a service exists.
			if (isPlayingCurrentTrack() && audioService.isPlaying())
			{
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}

			if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
			{
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		}
		else
		{
			// With no service, isPlayingCurrentTrack is false, so the first operand is true, Play
			// is added and the right side is never evaluated.
			if (audioService == null)
			{
				if (!isPlayingCurrentTrack() || !audioService.isPlaying())
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
			}
			else
			{
				// Play is offered unless this episode is the one currently playing. Pause needs it
				// to be playing, and stop needs it to be playing or paused.
				if (!isPlayingCurrentTrack() || !audioService.isPlaying())
					addMenuItem(menu, 15, R.string.audio_context_menu_play);

				if (isPlayingCurrentTrack() && audioService.isPlaying())
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);

				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		}

		// Rewind is offered once the bar is past 0. At progress 0 there is nothing to rewind.
		if (seekBar != null && !(seekBar.getProgress() <= 0))
		{
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}

		// Delete is offered whenever the cache holds the file, in either branch.
		if (audioCacheService.isCached(getCurrentUri()))
		{
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean retValue = true;

		Intent intent;

		String activityTitle;

		// The ids 11 to 19 match the ones that onCreateContextMenu passes to addMenuItem. Any
		// other id goes to the base class.
		switch (item.getItemId())
		{
			case 11: // Download and play
				if (playlist != null)
				{
					final AudioItem currentTrack = playlist.getItem(trackIndex);
					if (currentTrack != null)
					{
						// A fresh request code is taken for each download. It is passed both as
						// the pending intent's code and as its notification id, so overlapping
						// downloads don't share one pending intent.
						int notificationId = RequestCodes.next();
						PendingIntent autoPlayIntent =
							Podcast_1604903647_ca9066e304.buildPendingPlayIntent(this, playlist, trackIndex, currentTrack.title, notificationId);


						// Bound: download directly with the autoplay pending intent. Unbound: the
						// same request is sent as a DOWNLOAD intent carrying the URI, AUTOPLAY
						// true and the pending intent.
						if (audioCacheService != null)
						{
							audioCacheService.download(getCurrentUri(), false, true, autoPlayIntent);
						}
						else
						{
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							// Add an intent that will get fired once the downloaded file is ready to be played
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
							startService(intent);
						}

						activityTitle = getString(R.string.Podcast_1604903647_ca9066e304_activity_title);
					}
				}
				break;
			case 12: // Download only
				// Download only. The unbound path sends AUTOPLAY false, matching the false that is
				// passed to the direct call.
				if (audioCacheService != null)
				{
					audioCacheService.download(getCurrentUri(), false);
				}
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case 13: // Cancel download
				// Cancel has no intent fallback: without a bound cache service nothing happens.
				if (audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentUri());
				}

				break;
			case 19: // Delete
				if (audioCacheService != null)
				{
					audioCacheService.delete(getCurrentUri());
				}
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}

				break;
			case 14: // Stream
				// Stream forces STREAM whatever the preference, which in playEpisode picks the
				// streaming branch for an uncached remote episode.
				playEpisode(PlayerType.STREAM);

				activityTitle = getString(R.string.Podcast_1604903647_ca9066e304_activity_title);

				break;
			case 15: // Play
				playEpisode(playerType);

				activityTitle = getString(R.string.Podcast_1604903647_ca9066e304_activity_title);

				break;
			case 16: // Pause
				// Checked again here because the play state may have changed while the menu was
				// open.
				if (isPlayingCurrentTrack())
				{
					pausePlayback();
				}
				break;
			case 17: // Stop
				// Stop is sent by intent to the audio service, but only when the service holds
				// this playlist.
				if (isPlaylistPlaying())
				{
					Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				break;
			case 18: // Rewind
				if (isPlaylistPlaying())
				{
					// Rewind has three steps: seek the service to 0, store position 0 for the
					// service playlist's current item in the cache, and reset the bar only if the
					// service is on the episode shown. The stored position is keyed by the current
					// item, not the shown one.
					audioService.seekTo(0);

					if (audioCacheService != null && playlist != null)
					{
						AudioItem trackItem = playlist.getCurrentItem();
						if (trackItem != null)
						{
							audioCacheService.setPosition(trackItem.uri, 0);
						}
					}

					if (getSeekBar() != null)
					{
						if (isPlayingCurrentTrack())
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				break;
			default:
				retValue = super.onContextItemSelected(item);
				break;
		}

		return retValue;
	}

	private static void addMenuItem(ContextMenu menu, int itemId, int titleId)
	{
		// Adds an id only once, so a second call with the same id leaves a single item.
		if (menu.findItem(itemId) == null)
		{
			menu.add(0, itemId, 0, titleId);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		// The items are captured right after inflation so the visibility helpers can update them
		// without searching the menu again.
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// With sharing enabled, the share item is pinned to the action bar as an icon. Otherwise
		// it is removed from the menu.
		if (shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				// Configure for icon-only usage
				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			// Remove the share actions
			menu.removeItem(R.id.share);
		}
		// The final result comes from the base class's menu creation, which receives the same
		// inflater and menu.
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retValue = true;

		Intent intent;

		switch (item.getItemId())
		{
			// The download, cancel, delete, stop and rewind cases follow the same paths as context
			// ids 12, 13, 19, 17 and 18.
			case R.id.download:
				if (audioCacheService != null)
				{
					audioCacheService.download(getCurrentUri(), false);
				}
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case R.id.cancel_download:
				if (audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentUri());
				}
				break;
			case R.id.delete:
				if (audioCacheService != null)
				{
					audioCacheService.delete(getCurrentUri());
				}
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (isPlaylistPlaying())
				{
					Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				break;
			case R.id.rewind:
				if (isPlaylistPlaying())
				{
					audioService.seekTo(0);

					if (audioCacheService != null && playlist != null)
					{
						AudioItem trackItem = playlist.getCurrentItem();
						if (trackItem != null)
						{
							audioCacheService.setPosition(trackItem.uri, 0);
						}
					}

					if (getSeekBar() != null)
					{
						if (isPlayingCurrentTrack())
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				break;
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				break;
			case R.id.share:
			{
				// body starts as the screen title and is replaced below whenever a playlist
				// exists.
				String subject = "";
				String body = getTitle().toString();

				if (playlist != null)
				{
					final AudioItem episode = playlist.getItem(trackIndex);

					if (episode != null)
					{
						String title = episode.title;
						String artist = episode.artist;
						String album = episode.album;
						String date = episode.date;

						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = date != null && date.length() > 0;

						// Builds a parenthesised suffix from the non-empty fields. Example: title
						// T, artist X, album Y gives "T (X, Y)". A date is appended only if
						// DateParser can read it, so a date-only item with an unreadable date
						// gives "T ()".
						if (hasArtist || hasAlbum || hasDate)
						{
							title += " (";
							if (hasArtist)
							{
								title += artist;
								if (hasAlbum)
								{
									title += ", " + album;
								}
								if (hasDate)
								{
									Date streamDate = DateParser.parse(date);
									if (streamDate != null)
									{
										title += ", " + DateUtils.formatDateTime(this, streamDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasAlbum)
							{
								title += album;
								if (hasDate)
								{
									Date streamDate = DateParser.parse(date);
									if (streamDate != null)
									{
										title += ", " + DateUtils.formatDateTime(this, streamDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasDate)
							{
								Date streamDate = DateParser.parse(date);
								if (streamDate != null)
								{
									title += DateUtils.formatDateTime(this, streamDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							title += ")";
						}

						// The subject joins the decorated title and the episode URI with a space.
						subject = title + " " + episode.uri;
					}

					// body takes the subject, which stays empty when no item exists at trackIndex.
					body = subject;
				}

				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The share text is the listening_to string formatted with body.
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, body));
				startActivity(intent);
				break;
			}
			case R.id.goto_current_track:
				if (playlist != null)
				{
					// Jumps to the playlist's current index. -1 means nothing is current and shows
					// a toast instead.
					int currentTrack = playlist.getCurrentIndex();
					if (currentTrack != -1)
					{
						showEpisode(currentTrack);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				retValue = super.onOptionsItemSelected(item);
				break;
		}

		return retValue;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean handled = false;
		boolean actioned;

		if (gotoCurrentItem != null)
		{
			// Goto-current is visible only when the service holds this playlist and its current
			// index is a different episode. Example: current 3 with episode 5 on screen shows it;
			// current 5 hides it.
			if (playlist != null && audioService != null)
			{
				boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				boolean otherTrack = currentTrack != -1 && currentTrack != trackIndex;
				gotoCurrentItem.setVisible(playlistPlaying && otherTrack);
			}
			else
			{
				gotoCurrentItem.setVisible(false);
			}
		}

		// Download appears for a remote, uncached episode whose status allows a download. Cancel
		// appears for a remote, uncached episode that is queued or downloading. Delete appears for
		// a downloadable episode that is cached.
		if (allowCacheDownload && audioCacheService != null && playlist != null)
		{
			String currentUri = getCurrentUri();
			final AudioItem currentTrack = playlist.getItem(trackIndex);
			boolean isFixed = currentTrack != null && currentTrack.isRemote() && !audioCacheService.isCached(currentUri);
			if (downloadItem != null)
			{
				downloadItem.setVisible(isFixed && canDownload(currentUri));
			}

			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(isFixed && isQueuedOrDownloading(currentUri));
			}

			if (deleteItem != null)
			{
				deleteItem.setVisible(currentTrack != null && currentTrack.isDownloadable() && audioCacheService.isCached(getCurrentUri()));
			}
		}
		else
		{
			if (downloadItem != null)
			{
				downloadItem.setVisible(false);
			}

			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(false);
			}

			if (deleteItem != null)
			{
				deleteItem.setVisible(false);
			}
		}

		// The base class runs after this class's changes, and the method returns true if the base
		// handled it.
		actioned = super.onPrepareOptionsMenu(menu);

		return handled || actioned;
	}

	private CacheItem.CacheStatus getCacheStatus(String fromUri)
	{
		// Without a cache service the status counts as NONE, which showEpisode treats as "not
		// downloading".
		CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;

		if (audioCacheService != null)
		{
			status = audioCacheService.getStatus(fromUri);
		}

		return status;
	}

	private boolean isQueuedOrDownloading(String fromUri)
	{
		if (audioCacheService == null)
		{
			return false;
		}

		CacheItem.CacheStatus status = audioCacheService.getStatus(fromUri);

		// Both waiting and active downloads count here, unlike isDownloading, which only counts an
		// active one.
		return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
	}

	private boolean isDownloading(String fromUri)
	{
		if (audioCacheService == null)
		{
			return false;
		}

		CacheItem.CacheStatus status = audioCacheService.getStatus(fromUri);

		return status == CacheItem.CacheStatus.DOWNLOADING;
	}

	private boolean canDownload(String fromUri)
	{
		if (audioCacheService == null)
		{
			return false;
		}

		CacheItem.CacheStatus status = audioCacheService.getStatus(fromUri);

		// A download is allowed unless the episode is queued, downloading, downloaded or playing.
		// Without a cache service it is never allowed.
		return status != CacheItem.CacheStatus.QUEUED &&
			status != CacheItem.CacheStatus.DOWNLOADING &&
			status != CacheItem.CacheStatus.DOWNLOADED &&
			status != CacheItem.CacheStatus.PLAYING;
	}

	private void hideDownloadProgress()
	{
		if (downloadProgressBar == null)
		{
			downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
		}

		if (downloadProgressBar != null)
		{
			downloadProgressBar.setVisibility(View.GONE);
		}
	}

	private void updateDownloadProgress(int progress, int max)
	{
		if (downloadProgressBar == null)
		{
			downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
		}

		if (downloadProgressBar != null)
		{
			// Example: 500 of 1000 bytes shows the bar at half. 1000 of 1000 hides it, because
			// progress is no longer below max.
			downloadProgressBar.setMax(max);
			downloadProgressBar.setProgress(progress);
			downloadProgressBar.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	private void restoreDownloadProgress(String file)
	{
		if (audioCacheService != null)
		{
			// The cache service stores the last position per file, in the milliseconds that
			// formatMilliseconds expects.
			int position = audioCacheService.getPosition(file);
			// Zero or negative positions put the seek bar back to the start.
			if (position > 0)
			{
				if (getSeekBar() != null)
				{
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				}
			}
			else
			{
				resetSeekBar();
			}
		}
	}

	/**
	 * Runs at every start. The playlist from the manager is only taken when none is held yet, so a
	 * playlist adopted from the service is kept.
	 */
	private void restorePlaylistAndTrack()
	{
		if (playlist == null)
		{
			playlist = Podcast_1604903647_ca9066e304_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null)
		{
			// First check to see if there is a saved track (ie. rotating the device)
			if (trackIndex != -1)
			{
				// A saved or already chosen track wins over the launch intent, so after rotation
				// the same episode comes back.
				showEpisode(trackIndex);
			}
			else
			{
				// Check and see if there is an intent which will have the track to show
				Intent intent = getIntent();
				if (intent != null)
				{
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1)
					{
						showEpisode(index);
					}
				}
			}
		}
	}

	private void showEpisode(int trackIndex)
	{
		if (playlist == null)
		{
			return;
		}

		// An index with no item leaves the screen and trackIndex as they were.
		AudioItem currentTrack = playlist.getItem(trackIndex);
		if (currentTrack == null)
		{
			return;
		}

		this.trackIndex = trackIndex;

		String title = currentTrack.title;
		String text = currentTrack.description;
		String artist = "";
		String streamDate = "";
		String streamDateStr = currentTrack.date;
		// A readable date is shown relative to now at minute resolution. An unreadable one is
		// shown as its raw string.
		if (streamDateStr != null && streamDateStr.length() > 0)
		{
			Date isoStreamDate = DateParser.parse(streamDateStr);
			Date currentDate = new Date();
			if (isoStreamDate != null)
			{
				streamDate = DateUtils.getRelativeTimeSpanString(isoStreamDate.getTime(),
					currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS,
					DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			}
			else
			{
				streamDate = streamDateStr;
			}
		}

		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null)
		{
			titleText.setText(title);
		}

		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (this.trackIndex != -1 && playlist != null)
		{
			// x_of_y gets the 1-based position and the size. Example: index 0 in 12 items gives 1
			// and 12.
			String trackMessage = getString(R.string.x_of_y,
				this.trackIndex + 1,
				playlist.size());
			if (trackText != null)
			{
				trackText.setText(trackMessage);
				trackText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (trackText != null)
			{
				trackText.setVisibility(View.GONE);
			}
		}

		TextView dateTextBox = (TextView) findViewById(R.id.date_text);
		if (streamDate != null && streamDate.length() > 0)
		{
			if (dateTextBox != null)
			{
				dateTextBox.setText(streamDate);
				dateTextBox.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (dateTextBox != null)
			{
				dateTextBox.setVisibility(View.GONE);
			}
		}

		// A null description shows the no_description text instead.
		if (text == null)
		{
			text = getString(R.string.no_description);
		}

		TextView descriptionText = (TextView) findViewById(R.id.description_text);
		if (descriptionText != null)
		{
			descriptionText.setText(text);
		}

		TextView artistHeadingText = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);

		if (artist.length() > 0)
		{
			if (artistHeadingText != null)
			{
				artistHeadingText.setVisibility(View.VISIBLE);
			}
			if (artistLine != null)
			{
				artistLine.setVisibility(View.VISIBLE);
			}
			if (artistText != null)
			{
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (artistHeadingText != null)
			{
				artistHeadingText.setVisibility(View.GONE);
			}
			if (artistLine != null)
			{
				artistLine.setVisibility(View.GONE);
			}
			if (artistText != null)
			{
				artistText.setVisibility(View.GONE);
			}
		}

		String currentUri = currentTrack.uri;
		// The status line is refreshed first. The download bar is then hidden unless this episode
		// is DOWNLOADING, so a bar left over from a previous episode does not stay visible.
		refreshCacheStatus(currentUri);

		CacheItem.CacheStatus status = getCacheStatus(currentUri);
		if (status != CacheItem.CacheStatus.DOWNLOADING)
		{
			// Hide the progress if not an episode currently downloading
			hideDownloadProgress();
		}

		int currentDuration = currentTrack.duration;
		// A duration of 0 or less leaves the total time and the bar range as they were. A positive
		// duration is scaled by 1000 to match the millisecond positions used for the bar, so 1800
		// gives a max of 1,800,000.
		if (currentDuration > 0)
		{
			setTotalTime(FormatUtils.formatDuration(currentDuration));
			if (getSeekBar() != null)
			{
				seekBar.setMax(currentDuration * 1000);
			}
		}

		// The saved position is applied first. syncWithService runs afterwards and can replace it
		// with the live state of the service.
		restoreDownloadProgress(currentUri);

		updateGotoItem();

		updateDownloadMenu();

		syncWithService();

		String currentTitle = getString(R.string.Podcast_1604903647_ca9066e304_activity_title);
		String suffix = ActivityUtils.getActivityTitle(this, activityIndex);
		String formattedTitle = "Podcast (" + suffix + ")";

	}

	private boolean isPlaylistPlaying()
	{
		// True whenever the service holds this playlist, in any playback state.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isCurrentTrack(String fromUri)
	{
		// getCurrentUri returns "" when there is no episode, and an empty URI is rejected here, so
		// it never matches.
		return fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri());
	}

	private boolean isOnCurrentTrack()
	{
		// Compares the playlist's own current index with the episode on screen.
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Unlike isOnCurrentTrack, this uses the service's currentIndex and also requires the service
	 * to hold the same playlist.
	 */
	private boolean isPlayingCurrentTrack()
	{
		return
			audioService != null &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex;
	}

	private int getSeekPosition()
	{
		if (getSeekBar() != null)
		{
			// The bar's progress is the start position for playEpisode, so a position dragged
			// before pressing play is kept. Without a bar it is 0.
			return seekBar.getProgress();
		}

		return 0;
	}

	private String getCurrentUri()
	{
		String fromUri = "";
		if (playlist != null)
		{
			// "" when the playlist or item is missing. The receivers compare incoming URIs against
			// this value.
			AudioItem currentTrack = playlist.getItem(trackIndex);
			if (currentTrack != null)
			{
				fromUri = currentTrack.uri;
			}
		}

		return fromUri;
	}

	/**
	 * Receives the playback broadcasts of the audio service.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String newState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerTypeId = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem activeTrack = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// Respond only to state changes of this player for the episode shown
				if (playerTypeId == 2 &&
					playlist != null &&
					activeTrack != null &&
					playlist.getCurrentIndex() == trackIndex &&
					activeTrack.isSameAs(playlist.getCurrentItem()))
				{
					// valueOf needs the STATE extra to name a PlaybackState constant exactly.
					onPlaybackStateChanged(AudioService.PlaybackState.valueOf(newState));

					AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(newState);
					// Entering Playing can change whether goto-current should show, so its
					// visibility is rechecked.
					if (state == AudioService.PlaybackState.Playing)
					{
						updateGotoItem();
					}
				}
				else
				{
					resetSeekBar();
					setPlaybackControls(false);
					stopBlinking();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Positions for other files are ignored. A matching one moves the bar and is also
				// stored as the file's saved position.
				if (isCurrentTrack(fromUri))
				{
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null)
					{
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}

					// Also save the last play position in the caching service
					if (audioCacheService != null)
					{
						audioCacheService.setPosition(fromUri, position);
					}
				}

			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				// Started a new track, so show it
				int newIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// A track change is followed only when the service holds this playlist and the new
				// index differs from the one shown. -1 is passed on to showEpisode, which ignores
				// an index with no item.
				if (newIndex != Podcast_1604903647_ca9066e304_Episode.this.trackIndex && isPlaylistPlaying())
				{
					showEpisode(newIndex);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// Playback errors are shown only while a service is connected.
				if (audioService != null)
				{
					setStatusText(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}

	private void onPlaybackStateChanged(AudioService.PlaybackState newState)
	{
		// The buttons follow Playing exactly: any other state shows play.
		setPlaybackControls(newState == AudioService.PlaybackState.Playing);

		if (newState == AudioService.PlaybackState.Playing)
		{
			refreshProgressUi();
			stopBlinking();

			String currentUri = getCurrentUri();
			// The cached status takes precedence. Example: a cached DOWNLOADED shows the
			// downloaded label, and NONE falls back to PLAYING.
			CacheItem.CacheStatus status = cacheStatusOr(currentUri, CacheItem.CacheStatus.PLAYING);

			setStatusText(status);
		}
		else if (newState == AudioService.PlaybackState.Paused)
		{
			// Paused makes the current time blink as a visual cue.
			startBlinking();

			CacheItem.CacheStatus status = CacheItem.CacheStatus.PAUSED;
			setStatusText(status);
		}
		else if (newState == AudioService.PlaybackState.Stopped)
		{
			// Stopped resets the bar to 0, stops blinking and shows the cached status, or STOPPED
			// when the cache has none, which setStatusText renders as empty.
			resetSeekBar();
			stopBlinking();

			String currentUri = getCurrentUri();
			CacheItem.CacheStatus status = cacheStatusOr(currentUri, CacheItem.CacheStatus.STOPPED);

			setStatusText(status);
		}
		else if (newState == AudioService.PlaybackState.Preparing)
		{
			stopBlinking();

			if (playlist != null)
			{
				AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem != null && currentItem.isRemote())
				{
					// Buffering is shown only for a remote episode that isn't cached, or when no
					// cache service can say so.
					if (audioCacheService == null || !audioCacheService.isCached(currentItem.uri))
					{
						String status = getString(R.string.buffering);
						setStatusMessage(status);
					}
				}
			}
		}
	}

	private void pausePlayback()
	{
		if (audioService != null)
		{
			if (playlist != null)
			{
				if (isPlayingCurrentTrack())
				{
					if (audioCacheService != null)
					{
						// The cache status is set to PAUSED before the PAUSE intent is sent, so
						// the status line and menus read PAUSED before the service reports its new
						// state.
						audioCacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);
					}

					Intent pauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
					startService(pauseIntent);
				}
			}
		}
	}

	private CacheItem.CacheStatus cacheStatusOr(String fromUri, CacheItem.CacheStatus alternateStatus)
	{
		// Returns the cache's status for the URI unless that is NONE or there is no service, in
		// which case alternateStatus is returned.
		CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;

		if (audioCacheService != null)
		{
			status = audioCacheService.getStatus(fromUri);
		}

		return status != CacheItem.CacheStatus.NONE ? status : alternateStatus;
	}

	private void playEpisode(PlayerType playerType)
	{
		if (playlist == null)
		{
			return;
		}

		// An invalid trackIndex ends the call before the service's playlist is touched.
		if (!playlist.isValidIndex(trackIndex))
		{
			return;
		}

		if (audioService != null)
		{
			// The service gets this playlist and autoplay before any PLAY intent is sent, so the
			// TRACK_INDEX in the intent refers to this playlist.
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;

			audioService.setAutoPlay(true);
		}

		final AudioItem currentTrack = playlist.getItem(trackIndex);
		if (currentTrack == null)
		{
			return;
		}

		// Local files and assets always play directly, starting from the bar's position, which is
		// also stored as the file's saved position.
		if (currentTrack.isLocalFile() || currentTrack.isAsset())
		{
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int seekPosition = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);

			// Remember the position this file starts playing from
			if (audioCacheService != null)
			{
				audioCacheService.setPosition(currentTrack.uri, seekPosition);
			}

			CacheItem.CacheStatus status = CacheItem.CacheStatus.PLAYING;
			setStatusText(status);

			startAudio(intent);
		}
		else if (!currentTrack.isLiveStream() && currentTrack.isRemote())
		{
			// Remote, non-live episodes need the cache service for every branch below, so without
			// it only a toast is shown.
			if (audioCacheService == null)
			{
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				return;
			}

			// Play from the cache if the file is available
			if (audioCacheService.isCached(currentTrack.uri))
			{
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				int seekPosition = getSeekPosition();
				intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);

				audioCacheService.setPosition(currentTrack.uri, seekPosition);

				CacheItem.CacheStatus status = audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;

				setStatusText(status);

				startAudio(intent);
			}
			else if (playerType == PlayerType.STREAM)
			{
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				int seekPosition = getSeekPosition();
				intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);

				// Remember the position the stream starts from
				audioCacheService.setPosition(currentTrack.uri, seekPosition);

				CacheItem.CacheStatus status = audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING;

				setStatusText(status);

				startAudio(intent);
			}
			// Only download if the file isn't already queued, downloading, downloaded or playing
			else if (canDownload(currentTrack.uri))
			{
				String fromUri = currentTrack.uri;
				if (fromUri != null && fromUri.length() > 0)
				{
					// The download needs storage. Without it only a toast is shown and no position
					// is saved.
					if (StorageUtils.isStorageAvailable())
					{
						int seekPosition = getSeekPosition();
						audioCacheService.setPosition(currentTrack.uri, seekPosition);

						// A false result from the cache service means the download could not be
						// started, which is reported with a toast.
						if (!audioCacheService.download(fromUri, true))
						{
							Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	private void startAudio(Intent startIntent)
	{
		// The service is started first, so it keeps playing after unbinding. It is then bound if
		// needed; an already bound service only needs the bar refreshed.
		startService(startIntent);

		if (!audioBound)
		{
			audioBindRequested = true;
			this.bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			refreshProgressUi();
		}
	}

	/**
	 * Update any visual cues for the current stream or play state.
	 */
	private void syncWithService()
	{
		// Runs whenever an episode is shown. The state branches are the same as in
		// onPlaybackStateChanged, but they read the service directly instead of a broadcast.
		if (audioService != null)
		{
			// The buttons follow isPlaying, whichever episode the service is on.
			setPlaybackControls(audioService.isPlaying());

			// Sync up with the state of the audio service player
			AudioService.PlaybackState newState = audioService.getState();
			if (newState == AudioService.PlaybackState.Playing)
			{
				refreshProgressUi();
				stopBlinking();

				String currentUri = getCurrentUri();
				CacheItem.CacheStatus status = cacheStatusOr(currentUri, CacheItem.CacheStatus.PLAYING);

				setStatusText(status);
			}
			else if (newState == AudioService.PlaybackState.Paused)
			{
				startBlinking();

				CacheItem.CacheStatus status = CacheItem.CacheStatus.PAUSED;
				setStatusText(status);
			}
			else if (newState == AudioService.PlaybackState.Stopped)
			{
				resetSeekBar();
				stopBlinking();

				String currentUri = getCurrentUri();
				CacheItem.CacheStatus status = cacheStatusOr(currentUri, CacheItem.CacheStatus.STOPPED);

				setStatusText(status);
			}
			else if (newState == AudioService.PlaybackState.Preparing)
			{
				stopBlinking();

				if (playlist != null)
				{
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null && currentItem.isRemote())
					{
						if (audioCacheService == null || !audioCacheService.isCached(currentItem.uri))
						{
							String status = getString(R.string.buffering);
							setStatusMessage(status);
						}
					}
				}
			}
		}
	}

	private void resetSeekBar()
	{
		// The bar may have been cleared by onStop, so it is looked up again before it is reset.
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	/**
	 * Restore the progress seek bar that may have been reset.
	 */
	private void refreshProgressUi()
	{
		// Always looked up fresh, because onStop clears the field and the view may have changed.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (!(seekBar != null && audioService != null))
		{
			return;
		}

		// Only show the service's progress when it is on this playlist and track.

		boolean headline = false;

		// Live values apply only when the service holds this playlist and its current index is the
		// episode shown.
		boolean samePlaylist = this.playlist != null && this.playlist.isSamePlaylist(audioService.getPlaylist());
		boolean sameTrack = audioService.currentIndex == trackIndex;
		if (samePlaylist && sameTrack)
		{
			headline = true;
		}

		if (audioService.isPrepared() && headline)
		{
			// The range comes from the service's duration. A position of 0 or less shows 0:00.
			seekBar.setMax(audioService.getDuration());

			// Restore the current progress
			int seekPosition = audioService.getPosition();
			if (seekPosition > 0)
			{
				seekBar.setProgress(seekPosition);

				String timeStr = FormatUtils.formatMilliseconds(seekPosition);
				setCurrentTime(timeStr);
			}
			else
			{
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}

			// Restore total time
			int duration = audioService.getDuration();
			// A duration of 0 or less shows 0:00 as the total time.
			String timeStr = duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00";
			setTotalTime(timeStr);

			// Progress updated each second
			if (audioService.isPlaying())
			{
				// Starts the once-a-second updates, but only while playing. A paused service gets
				// the single refresh above.
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
		else
		{
			// Otherwise show the position saved in the cache service

			AudioItem currentItem = this.playlist != null ?
				this.playlist.getItem(trackIndex) :
				null;


			// Otherwise the cache service's saved position for the episode on screen is shown.
			// Example: 90000 saved shows the bar at 90000 with the time text from
			// formatMilliseconds.
			if (audioCacheService != null && currentItem != null)
			{
				int cachePosition = audioCacheService.getPosition(currentItem.uri);
				if (cachePosition > 0)
				{
					seekBar.setProgress(cachePosition);

					String timeStr = FormatUtils.formatMilliseconds(cachePosition);
					setCurrentTime(timeStr);
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			else
			{
				seekBar.setProgress(0);
			}
		}

		// Seek bar listener
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only drags by the user count. The service seeks only when it is on this episode,
				// but the time text and the saved position are updated either way, so a drag
				// before pressing play sets the start point.
				if (fromUser)
				{
					if (audioService != null)
					{
						boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
						boolean sameTrack = audioService.currentIndex == trackIndex;
						if (samePlaylist && sameTrack)
						{
							audioService.seekTo(progress);
						}

						String timeStr = FormatUtils.formatMilliseconds(progress);
						setCurrentTime(timeStr);

						// Store the value in the audio caching service for this file
						if (audioCacheService != null)
						{
							audioCacheService.setPosition(getCurrentUri(), progress);
						}
					}
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});


		// Set the correct play state on the button
		boolean playing = audioService.isPlaying() && samePlaylist && sameTrack;
		setPlaybackControls(playing);
	}

	private void startBlinking()
	{
		// A null timer means nothing to start. Timing is left entirely to BlinkTimer.
		if (blinkTimer != null)
		{
			blinkTimer.start();
		}
	}

	private void stopBlinking()
	{
		// The timer is only stopped, and the time made visible, once the current time view has
		// been found; otherwise nothing changes.
		if (blinkTimer != null && currentTimeView != null)
		{
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Which visibility the next tick applies. It flips on each tick, so consecutive ticks
	 * alternate between shown and hidden.
	 */
	private boolean blinkVisible;

	/**
	 * Each tick toggles the current time view while the time view exists. stopBlinking then leaves
	 * the view visible.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			// Called during blink. Toggles the current time between shown and hidden.
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			// Runs while the service is playing or paused. The bar follows the service only for
			// the same playlist and episode, and a new update is posted only while playing, so a
			// pause ends the chain after one last update.
			if (seekBar != null && audioService != null)
			{
				if (audioService.isPlaying() || audioService.isPaused())
				{
					boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean sameTrack = audioService.currentIndex == trackIndex;
					if (samePlaylist && sameTrack)
					{
						int seekPosition = audioService.getPosition();
						if (seekPosition > 0)
						{
							seekBar.setProgress(seekPosition);

							String timeStr = FormatUtils.formatMilliseconds(seekPosition);
							setCurrentTime(timeStr);
						}
						else
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}

					if (audioService.isPlaying())
					{
						// Re-post the update again in one second
						int delayMs = 1000;
						// Posted on the bar itself, so it runs on the UI thread one second later.
						seekBar.postDelayed(progressUpdater, delayMs);
					}
				}
			}
		}
	};


	/**
	 * Receives the broadcasts of the file downloader.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				// Get the progress and make sure it's for the current file
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// Only progress for the URI of the episode on screen is shown.
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
				{
					long bytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

					// With a known total, the status shows a byte range and the bar shows its
					// fraction. With a total of 0, only the downloaded bytes are shown and the bar
					// is left as it was.
					if (totalBytes > 0)
					{
						String s = FormatUtils.formatByteRange(context, bytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
						setStatusMessage(s);

						// Update the progress
						updateDownloadProgress(
							FormatUtils.toIntExact(bytes),
							FormatUtils.toIntExact(totalBytes));
					}
					else
					{
						String progressString = FormatUtils.formatByteSize(context, bytes, context.getString(R.string.downloading_x_bytesize));
						setStatusMessage(progressString);
					}

					// The menu is rechecked on each progress update, because the cancel and
					// download items depend on the status.
					updateDownloadMenu();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
				{
					setStatusText(CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateDownloadMenu();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
				{
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					// A non-empty error message is shown through the error_message format;
					// otherwise the ERROR label is shown.
					if (errorMessage != null && errorMessage.length() > 0)
					{
						String s = context.getString(R.string.error_message, errorMessage);
						setStatusMessage(s);
					}
					else
					{
						setStatusText(CacheItem.CacheStatus.ERROR);
					}

					hideDownloadProgress();
					updateDownloadMenu();
				}
			}
		}
	}

	/**
	 * Receives the broadcasts of the audio cache service.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				// Only loads of the shared file or this podcast's own file affect the menu.
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (fileName != null)
				{
					if (fileName.equals("audio_cache.dat") ||
						fileName.equals("Podcast_1604903647_ca9066e304_cache.dat"))
					{
						updateDownloadMenu();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
				{
					hideDownloadProgress();
					updateDownloadMenu();
					setStatusText(CacheItem.CacheStatus.DOWNLOADED);

					// Stores DOWNLOADED together with the service's current position, when the
					// service is on this track, so the place in the episode is kept.
					updateCacheStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
				{
					hideDownloadProgress();
					updateDownloadMenu();
					setStatusText(CacheItem.CacheStatus.DOWNLOADED);

					updateCacheStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
				{
					updateDownloadMenu();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// This broadcast carries its URI in the FILE extra, not FROM_URI. valueOf below
				// needs an exact PlaybackState-style constant name of CacheStatus.
				if (fileUri != null && fileUri.length() > 0 && fileUri.equals(getCurrentUri()))
				{
					String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (statusName != null)
					{
						CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusName);
						setStatusText(status);
						updateDownloadMenu();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
				{
					setStatusText(CacheItem.CacheStatus.CANCELLED);
					updateDownloadMenu();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				// Show the deleted status and then, after a delay, the status matching the player state
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
				{
					setStatusMessage(context.getString(R.string.status_deleted));

					if (handler != null)
					{
						// After a 4.5 second delay put the status back to what it would be
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								// Precedence after the delay: a playing service shows PLAYING, a
								// paused one shows PAUSED, otherwise the cache's own status. The
								// menu is rechecked at the end in every case.
								if (audioService != null)
								{
									if (audioService.isPlaying())
									{
										setStatusText(CacheItem.CacheStatus.PLAYING);
									}
									else if (audioService.isPaused())
									{
										setStatusText(CacheItem.CacheStatus.PAUSED);
									}
									else if (audioCacheService != null)
									{
										setStatusText(audioCacheService.getStatus(getCurrentUri()));
									}
								}
								else if (audioCacheService != null)
								{
									setStatusText(audioCacheService.getStatus(getCurrentUri()));
								}

								updateDownloadMenu();
							}
						}, 4500);
					}

					// Also show a toast
					String toastText = context.getString(R.string.downloaded_file_deleted);
					// The toast uses the activity as context, not the receiver's context.
					Toast.makeText(Podcast_1604903647_ca9066e304_Episode.this, toastText, Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri()))
				{
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
					{
						String s = context.getString(R.string.error_message, errorMessage);
						setStatusMessage(s);
					}
					else
					{
						setStatusText(CacheItem.CacheStatus.ERROR);
					}

					updateDownloadMenu();
				}
			}
		}
	}

	private void updateCacheStatus(String fromUri, CacheItem.CacheStatus status)
	{
		if (fromUri != null && audioCacheService != null)
		{
			if (playlist != null)
			{
				// If playing, get current offset
				int offset = isPlayingCurrentTrack() ?
					audioService.getPosition() :
					-1;
				// An offset of -1 means no service on this track. Only the status is stored then,
				// and the saved position is left as it was.
				if (offset != -1)
				{
					audioCacheService.setPositionAndStatus(fromUri, offset, status);
				}
				else
				{
					audioCacheService.setStatus(fromUri, status);
				}
			}
		}
	}

	private void updateGotoItem()
	{
		if (gotoCurrentItem != null)
		{
			// The item is changed, and the menu invalidated, only when the visibility actually
			// changes, so repeated calls don't redraw the menu.
			boolean currentlyVisible = gotoCurrentItem.isVisible();
			boolean shouldBeVisible = false;
			if (audioService != null)
			{
				// Visible only when a service exists, an episode is shown, the service holds this
				// playlist and the playlist's current index differs from the episode shown.
				if (trackIndex != -1)
				{
					if (isPlaylistPlaying())
					{
						boolean ot = !isOnCurrentTrack();
						shouldBeVisible = ot;
					}
				}
			}

			if (currentlyVisible != shouldBeVisible)
			{
				gotoCurrentItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private void updateDownloadMenu()
	{
		boolean optionsChanged = false;
		if (audioCacheService != null && playlist != null)
		{
			String currentUri = getCurrentUri();
			final AudioItem currentTrack = playlist.getItem(trackIndex);
			// isFixed means a remote episode not yet in the cache, which is the precondition for
			// both download and cancel.
			boolean isFixed = currentTrack != null && currentTrack.isRemote() && !audioCacheService.isCached(currentUri);

			if (downloadItem != null)
			{
				boolean currentlyVisible = downloadItem.isVisible();
				boolean shouldBeVisible = isFixed && canDownload(currentUri);
				if (currentlyVisible != shouldBeVisible)
				{
					downloadItem.setVisible(shouldBeVisible);
					optionsChanged = true;
				}
			}

			if (cancelDownloadItem != null)
			{
				boolean currentlyVisible = cancelDownloadItem.isVisible();
				// Here cancel needs an active download, while onPrepareOptionsMenu also shows it
				// for a queued one.
				boolean shouldBeVisible = isFixed && isDownloading(currentUri);
				if (currentlyVisible != shouldBeVisible)
				{
					cancelDownloadItem.setVisible(shouldBeVisible);
					optionsChanged = true;
				}
			}

			if (deleteItem != null)
			{
				boolean currentlyVisible = deleteItem.isVisible();
				boolean shouldBeVisible = currentTrack != null && currentTrack.isDownloadable() && audioCacheService.isCached(getCurrentUri());
				if (currentlyVisible != shouldBeVisible)
				{
					deleteItem.setVisible(shouldBeVisible);
					optionsChanged = true;
				}
			}
		}
		else
		{
			if (downloadItem != null)
			{
				if (downloadItem.isVisible())
				{
					downloadItem.setVisible(false);
					optionsChanged = true;
				}
			}

			if (cancelDownloadItem != null)
			{
				if (cancelDownloadItem.isVisible())
				{
					cancelDownloadItem.setVisible(false);
					optionsChanged = true;
				}
			}

			if (deleteItem != null)
			{
				if (deleteItem.isVisible())
				{
					deleteItem.setVisible(false);
					optionsChanged = true;
				}
			}
		}

		if (optionsChanged)
		{
			// One invalidation covers all three items, and it only happens when at least one of
			// them changed.
			supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			// Might be getting an updated now playing or current track
			setIntent(intent);

			Playlist playlist = Podcast_1604903647_ca9066e304_PlaylistManager.getCurrentPlaylist();

			// The current playlist is replaced only when the manager returns one. A null result
			// keeps the one held.
			if (playlist != null)
			{
				this.playlist = playlist;
			}

			int index = intent.getIntExtra("TRACK_INDEX", -1);
			// -1 (extra absent) leaves the episode on screen unchanged.
			if (index != -1)
			{
				showEpisode(index);
			}
		}
	}
}
