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

/*
 * Shows the details of an episode and provides playback controls.
 * Allows the play/pause of an episode or the start/stop of a playlist.
 */
public class Podcast_1597325912_eef9a6f2c0_Episode extends MivorioActivity {

	// Members for audio service
	private boolean audioServiceBound;
	/**
	 * Set while a bind is pending and cleared in onStop only after a connection was made.
	 */
	private boolean audioServiceBindRequested;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;

	// Members for file downloader service
	private FileDownloaderReceiver fileDownloaderReceiver;

	// Members for audio cache service
	private boolean cacheServiceBound;
	private boolean cacheServiceBindRequested;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * The next value the blink timer applies to the current time label.
	 */
	private boolean blinkVisible;

	private LocalBroadcastManager broadcastManager;

	// Member to store the current playlist
	private Playlist playlist;

	// Menu items
	private MenuItem goToCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	// Members for UI controls
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View controlsView;

	/**
	 * -1 until it is resolved once in onCreate.
	 */
	int activityId = -1;
	/**
	 * -1 means no track is shown. It is set only by showTrack for an index that has an item, and
	 * saved under "Track".
	 */
	private int trackIndex = -1;

	private boolean shareEnabled = true;
	
	/**
	 * Replaced from preferences on every onStart.
	 */
	private PlayerType playMode = PlayerType.STREAM;

	/**
	 * Created with the activity on the main thread, so delayed posts run there and may touch
	 * views.
	 */
	private final Handler handler = new Handler();
	/**
	 * Static, so the setting is shared by every instance of this screen.
	 */
	private static boolean downloadEnabled = true;
	
	private int textColor = -536870913;

	private static AdHelper licenseChecker = new AdHelper();

	// Member to hold theme settings
	private int headerColor;

	// Click listeners for the player controls
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	
	/*
	 * Sets customizable theme colors.
	 * (non-Javadoc)
	 * @see com.mivorio.dev468896.app500418.MivorioActivity#applyColors(int, int)
	 */
	@Override
	protected void applyColors(int backgroundColor, int textColor) {
		// -1 leaves the header backgrounds from the layout. The text color is applied either way,
		// and -1 there is also resolved from the theme.
		if (backgroundColor != -1) {
			this.headerColor = backgroundColor;
			
			// The stub with this id is replaced when inflated. This lookup finds a layout only if
			// the inflated root carries the same id. Otherwise it is null and skipped.
			LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
			if (controlsLayout != null) {
				controlsLayout.setBackgroundColor(headerColor);
			}
			LinearLayout subheadLayout = (LinearLayout)findViewById(R.id.episode_header);
			if (subheadLayout != null) {
				subheadLayout.setBackgroundColor(headerColor);
			}
		}
		applyTextColor(textColor);
	}

	/*
	 * A child screen, opened from its podcast.
	 * (non-Javadoc)
	 * @see com.mivorio.dev468896.app500418.MivorioActivity#isHomeActivity()
	 */
	@Override
	protected boolean isHomeActivity() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev468896.app500418.MivorioActivity#getActivityClasses()
	 */
	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev468896.app500418.MivorioActivity#getActivityType()
	 */
	@Override
	protected String getActivityType() {
		return "Podcast Episode";
	}

	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev468896.app500418.MivorioActivity#getActivityTitle()
	 */
	@Override
	protected String getActivityTitle() {
		return getString(R.string.Podcast_1597325912_eef9a6f2c0_activity_title);
	}

	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev468896.app500418.MivorioActivity#isAdEnabled()
	 */
	@Override
	protected boolean isAdEnabled() {
		return licenseChecker.isEnabled(this, "none");
	}

	/*
	 * Sets the xml layout for the activity.
	 * (non-Javadoc)
	 * @see com.mivorio.dev468896.app500418.MivorioActivity#setContentLayout()
	 */
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	/*
	 * Loads the ads into the content ad layout.
	 * (non-Javadoc)
	 * @see com.mivorio.dev468896.app500418.MivorioActivity#loadAds()
	 */
	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	/*
	 * Initializes user interface when the activity is being created.
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Receivers are registered through this manager, so they see only broadcasts sent inside
		// this process.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);

		// Set up the action bar with the activity title
		setActivityTitle(R.string.Podcast_1597325912_eef9a6f2c0_activity_title);

		// Set the layout for the controls, if found
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null) {
			// Set the layout and inflate the controls
			controlsStub.setLayoutResource(R.layout.episode_controls);
			// NO_ID keeps whatever id the root of episode_controls declares instead of assigning a
			// new one.
			controlsStub.setInflatedId(View.NO_ID);
			View inflatedControls = controlsStub.inflate();
			if (inflatedControls == null)
				controlsStub.setVisibility(View.GONE);
		}

		// Set up player controls
		if (this.playButton == null) this.playButton = (ImageButton)findViewById(R.id.play);
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this.playClickListener);
			// Long pressing the controls opens the menu built in onCreateContextMenu.
			registerForContextMenu(this.playButton);
		}
		if (this.pauseButton == null) this.pauseButton = (ImageButton)findViewById(R.id.pause);
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this.pauseClickListener);
			registerForContextMenu(this.pauseButton);
		}
		if (this.controlsView == null) this.controlsView = findViewById(R.id.buttons);
		if (this.controlsView != null) {
			registerForContextMenu(this.controlsView);
		}

		// Set up the activity id
		if (this.activityId == -1)
			this.activityId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1597325912_eef9a6f2c0");

		// Try to restore any saved state
		if (savedInstanceState != null) {
			// Restore the current track number
			trackIndex = savedInstanceState.getInt("Track");

			// Display the current track
			if (playlist != null && trackIndex != -1) showTrack(trackIndex);
		}

		// If necessary, check for a new playlist and current track
		if (playlist != null && trackIndex == -1) {
			// Check the incoming intent to see if the playlist changed
			Intent activityIntent = getIntent();
			if (activityIntent != null) {
				// Update the current track index
				int newTrackIndex = activityIntent.getIntExtra("TRACK_INDEX", -1);

				// Refresh the playlist
				playlist = Podcast_1597325912_eef9a6f2c0_PlaylistManager.getCurrentPlaylist();

				// Display the track details
				showTrack(newTrackIndex);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// Hardware volume keys adjust media volume while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// -1 makes the text color come from the toolbar theme.
		applyTextColor(-1);
	}

	/*
	 * Invoked when the activity becomes visible to the user.
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();

		// If necessary, load the current playlist
		if (this.playlist == null) this.playlist = Podcast_1597325912_eef9a6f2c0_PlaylistManager.getCurrentPlaylist();

		// If necessary, display the current track
		if (this.playlist != null) {
			int currentTrackIndex = -1;
			if (trackIndex != -1) {
				// Use the track saved from a previous run
				currentTrackIndex = trackIndex;
				
				// Display the track details
				showTrack(currentTrackIndex);
			} else {
				// Check the incoming intent to see if it has a track index
				Intent activityIntent = getIntent();
				if (activityIntent != null) {
					// Update the current track index
					currentTrackIndex = activityIntent.getIntExtra("TRACK_INDEX", -1);
					if (currentTrackIndex != -1) {
						// Display the track details
						showTrack(currentTrackIndex);
					}
				}
			}
		}

		// Load any stored settings
		playMode = PodcastPreferences.getPlayerType(this);

		// Bind to the audio service, if necessary
		if (!audioServiceBound && !audioServiceBindRequested) {
			// Set before bindService so that a second onStart cannot issue another bind while the
			// first connection is still pending.
			audioServiceBindRequested = true;
			
			// Start the audio service
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Bind to the cache service, if necessary
		if (!cacheServiceBound && !cacheServiceBindRequested) {
			cacheServiceBindRequested = true;
			
			// Start the cache service
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// Started as well as bound, so downloads can continue after onStop unbinds.
			// BIND_IMPORTANT raises the priority of the service's process while this screen is
			// bound.
			startService(intent);
			bindService(intent, this.cacheServiceConnection, Context.BIND_AUTO_CREATE|Context.BIND_IMPORTANT);
		} else if (cacheServiceBound) {
			// When the binding already exists, onServiceConnected will not run again, so the two
			// caches are reloaded here. The file names must match those checked for in the LOADED
			// broadcast.
			if (audioCacheService != null) {
				// (Re)load the caches
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1597325912_eef9a6f2c0_cache.dat");
			}
		}

		// Register to receive playback broadcasts from the audio service
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
		}

		// Register to receive download notifications from the FileDownloader
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null)
				broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
		}

		// Register to receive broadcasts from the audio cache service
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
			if (audioCacheReceiver != null)
				broadcastManager.registerReceiver(audioCacheReceiver, filter);
		}

		// onStop cleared seekBar; this looks it up again and syncs it with the service if already
		// bound.
		updateSeekBar();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/*
	 * Invoked when the activity resumes.
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * Invoked when the activity is paused.
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/*
	 * Saves the track number of the activity so that it is not lost.
	 * (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// A -1 is saved when no track is shown, and onCreate restores it as such.
		savedInstanceState.putInt("Track", trackIndex);
	}

	/*
	 * Invoked when the activity is being destroyed.
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (blinkTimer != null) {
			blinkTimer.stop();
		}

		super.onDestroy();
	}

	/*
	 * Invoked when the activity is no longer visible to the user.
	 * Unbinds from service(s) and broadcast(s) and saves caches.
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();

		// Save the cache
		AudioCacheService.release(this, this.audioCacheService);

		// Unbind from the the audio service
		if (this.audioServiceBound || this.audioServiceBindRequested) {
			unbindService(this.audioServiceConnection);
			this.audioServiceBound = false;
			this.audioServiceBindRequested = false;
			this.audioService = null;
		}

		// Unbind from the cache service
		if (this.cacheServiceBound) {
			unbindService(this.cacheServiceConnection);
			this.cacheServiceBound = false;
			this.cacheServiceBindRequested = false;
			this.audioCacheService = null;
		}

		// Unregister broadcast receivers
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			broadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			broadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Clearing seekBar also stops the scrubber loop, which checks seekBar before each tick.
		// Both views are looked up again on the next use.
		statusText = null;
		seekBar = null;
	}

	/*
	 * Creates the options menu, menu options, and share intent.
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// The items stay null until the menu exists. Every update method checks them for null.
		this.goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			// Turn on the displayed share menu option
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				// Get the menu item for sharing
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			// Remove the share menu option
			menu.removeItem(R.id.share);
		}

		// Add items from the superclass
		return super.createOptionsMenu(menuInflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Show/hide the go to current track option based on service state
		if (this.goToCurrentTrackItem != null) {
			MenuItem skipTrackItem = this.goToCurrentTrackItem;

			// Go to current track shows only when the service plays this same playlist and its
			// current index is a different track from the one shown.
			if (playlist != null && audioService != null) {
				// Show the item only when playing the playlist and another track is displayed
				boolean isPlaylistAudio = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentlyPlayingTrack = playlist.getCurrentIndex();
				skipTrackItem.setVisible(isPlaylistAudio
						&& currentlyPlayingTrack != -1
						&& currentlyPlayingTrack != trackIndex);
			} else {
				skipTrackItem.setVisible(false);
			}
		}

		if (downloadEnabled && this.audioCacheService != null && playlist != null) {
			// Determine the currently selected file and corresponding items
			String filename = getCurrentUri();
			AudioItem currentAudioItem = playlist.getItem(trackIndex);
			boolean isDownloadable = (currentAudioItem != null && currentAudioItem.isRemote() && !audioCacheService.isCached(filename)); 

			// Set the items to visible as appropriate
			if (this.downloadItem != null)
				downloadItem.setVisible(isDownloadable && canDownload(filename));
			if (this.cancelDownloadItem != null)
				cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(filename));
			if (this.deleteItem != null)
				deleteItem.setVisible(currentAudioItem != null && currentAudioItem.isDownloadable() && audioCacheService.isCached(getCurrentUri()));
		} else {
			// Hide the items from the menu as appropriate
			if (this.downloadItem != null) downloadItem.setVisible(false); 
			if (this.cancelDownloadItem != null) cancelDownloadItem.setVisible(false); 
			if (this.deleteItem != null) deleteItem.setVisible(false);
		}

		// Call superclass method
		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * Handles a menu item selection.
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent action = null;
		Context context = getApplicationContext();
		
		// Handle item selection
		switch (item.getItemId()) {
			// The shared text is "title (album, duration, date) uri", leaving out missing parts.
			// For example, "Ep 1", "Show", "30:00" and a date that does not parse give "Ep 1
			// (Show, 30:00) " followed by the uri.
			case R.id.share:
				// Compose the details of the current item
				String extra = getTitle().toString();
				String artist = "";
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						String songName = audioItem.title;
						String album = audioItem.album;
						String duration = audioItem.duration > 0 ? FormatUtils.formatDuration(audioItem.duration) : "";
						String releaseDate = audioItem.date;
						
						boolean hasAlbum = (album != null && album.length() > 0);
						boolean hasDuration = (duration != null && duration.length() > 0);
						boolean hasReleaseDate = (releaseDate != null && releaseDate.length() > 0);
						
						if (hasAlbum || hasDuration || hasReleaseDate) {
							songName = songName + " (";
							if (hasAlbum) {
								// Add album
								songName += album;
								
								// Add duration
								if (hasDuration)
									songName += ", " + duration;
								
								// Add release date
								if (hasReleaseDate) {
									Date releaseDateFormatted = DateParser.parse(releaseDate);
									if (releaseDateFormatted != null)
										songName += ", " + DateUtils.formatDateTime(this, releaseDateFormatted.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							} else if (hasDuration) {
								// No album, so add duration
								songName += duration;
								
								// Add release date
								if (hasReleaseDate) {
									Date releaseDateFormatted = DateParser.parse(releaseDate);
									if (releaseDateFormatted != null)
										songName += ", " + DateUtils.formatDateTime(this, releaseDateFormatted.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							} else if (hasReleaseDate) {
								// Only a release date
								Date releaseDateFormatted = DateParser.parse(releaseDate);
								if (releaseDateFormatted != null)
									songName += DateUtils.formatDateTime(this, releaseDateFormatted.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
							}
							songName += ")";
						}

						// Add the link
						songName += " " + audioItem.uri;

						artist = songName;
					}

					// Show a message that is prefilled with the details of the episode
					extra = artist;
				}
				action = new Intent(Intent.ACTION_SEND);
				action.setType("text/plain");
				// The composed text fills the listening_to format string and is sent as plain
				// text.
				action.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, extra));
				break;
			// When the cache service is not bound, the same request goes by intent. AUTOPLAY false
			// only stores the file.
			case R.id.download:
				if (audioCacheService != null)
				{
					audioCacheService.download(getCurrentUri(), false);
				} else {
					Intent download = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
					download.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					download.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(download);
				}
				return true;
			case R.id.cancel_download:
				if (audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentUri());
				}
				return true;
			case R.id.delete:
				if (audioCacheService != null)
				{
					audioCacheService.delete(getCurrentUri());
				} else {
					Intent download = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, context, AudioCacheService.class);
					download.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(download);
				}
				return true;
			case R.id.preferences:
				action = new Intent(this, PodcastPreferences.class);
				break;
			// Rewind seeks the service, then clears the stored position of the playlist's current
			// item. The seek bar is reset only if the displayed track is that active one.
			case R.id.rewind:
				// Rewind the current episode
				if (isPlaylistActive()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCacheService.setPosition(audioItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case R.id.goto_current_track:
				// Display detail for currently playing track
				if (playlist != null) {
					int currentTrack = playlist.getCurrentIndex();
					if (currentTrack != -1) {
						showTrack(currentTrack);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			// Stop is sent as a service intent and only when the service is on this playlist.
			case R.id.stop:
				if (isPlaylistActive()) {
					Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
		
		// Only share and preferences reach this point. Every other case has already returned.
		if (action != null) {
			startActivity(action);
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	public void onNewIntent(Intent newIntent) {
		// setIntent makes later getIntent calls, including the one in onStart, return this intent.
		if (newIntent != null) {
			// Set the current intent so that getIntent() will return the new
			// intent and update the display
			setIntent(newIntent);

			// Refresh the playlist, if one was saved
			Playlist savedPlaylist = Podcast_1597325912_eef9a6f2c0_PlaylistManager.getCurrentPlaylist();
			// The current playlist is kept when the playlist manager has none.
			if (savedPlaylist != null)
				this.playlist = savedPlaylist;

			// Update the track number from the new intent
			int newTrackIndex = newIntent.getIntExtra("TRACK_INDEX", -1);
			// Without a TRACK_INDEX extra, the track already shown stays.
			if (newTrackIndex != -1){
				// Redisplay details of the new track
				showTrack(newTrackIndex);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null) return;
		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Without both the cache service and a playlist, the menu shows only its header.
		if (audioCacheService != null && playlist != null) {
			// Determine whether the selected track is downloadable
			AudioItem currentAudioItem = playlist.getItem(trackIndex);
			boolean isDownloadable = (currentAudioItem != null && currentAudioItem.isRemote() && !audioCacheService.isCached(getCurrentUri())); 

			if (isDownloadable) {
				// Add download menu options
				if (downloadEnabled && canDownload(getCurrentUri())) {
					// These ids (0x0B to 0x13) are the cases in onContextItemSelected. Both places
					// must change together.
					addMenuItem(menu, 0x0B, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 0x0C, R.string.audio_context_menu_download);
				}
				
				if (isQueuedOrDownloading(getCurrentUri())) {
					addMenuItem(menu, 0x0D, R.string.audio_context_menu_cancel_download);
				}
				
				CacheItem.CacheStatus cacheState = getCacheState(getCurrentUri());
				// Stream is offered only while the file is not already streaming, downloading,
				// downloaded, playing or paused.
				if (cacheState != CacheItem.CacheStatus.STREAMING &&
					cacheState != CacheItem.CacheStatus.DOWNLOADING &&
					cacheState != CacheItem.CacheStatus.DOWNLOADED &&
					cacheState != CacheItem.CacheStatus.PLAYING &&
					cacheState != CacheItem.CacheStatus.PAUSED) {
					addMenuItem(menu, 0x0E, R.string.audio_context_menu_stream);
				}
				
				if (isCurrentTrackActive() && audioService.isPlaying()) {
					addMenuItem(menu, 0x10, R.string.audio_context_menu_pause);
				}

				if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 0x11, R.string.audio_context_menu_stop);
				}
			} else {
				// With no service bound, isCurrentTrackActive is false, so Play is added and
				// isPlaying is never reached.
				if (audioService == null) {
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, 0x0F, R.string.audio_context_menu_play);
					}
				} else {
					if (!isCurrentTrackActive() || !audioService.isPlaying())
						addMenuItem(menu, 0x0F, R.string.audio_context_menu_play);

					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 0x10, R.string.audio_context_menu_pause);
					}
	
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 0x11, R.string.audio_context_menu_stop);
					}
				}
			}
			
			// Rewind is offered once the seek bar is past zero, whether that position is live or a
			// stored resume point.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 0x12, R.string.audio_context_menu_rewind);
			}
			
			if (audioCacheService.isCached(getCurrentUri())) {
				addMenuItem(menu, 0x13, R.string.audio_context_menu_delete);
			}
		}
	}
	
	// Adds a menu item with the specified id and resource as long as it is not already present.
	private static void addMenuItem(ContextMenu menu, int id, int resourceId) {
        // A second add with the same id is ignored, so branches that offer the same action cannot
        // list it twice.
        if (menu.findItem(id) == null)
        	menu.add(0, id, 0, resourceId);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Context context = getApplicationContext();

		switch (item.getItemId()) {
			case 0x0B:  // Download and play
				if (playlist != null) {
					AudioItem currentAudioItem = playlist.getItem(trackIndex);
					if (currentAudioItem != null) {
						// Build pending intent for play
						int request = RequestCodes.next();
						// A fresh request code keeps this PendingIntent distinct from earlier
						// ones. Pending intents that differ only in extras would otherwise be
						// matched and reused.
						PendingIntent autoplayIntent = Podcast_1597325912_eef9a6f2c0.buildPlayPendingIntent(this, playlist, trackIndex, currentAudioItem.title, request);
		
						if (audioCacheService != null) {
							// Download the selected audio file and autoplay it
							audioCacheService.download(getCurrentUri(), false, true, autoplayIntent);
						} else {
							// Download the selected audio file and autoplay it
							Intent download = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
							download.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
							download.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							download.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
							startService(download);
						}
						getString(R.string.Podcast_1597325912_eef9a6f2c0_activity_title);
					}
				}
				return true;
			case 0x0C:  // Download
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentUri(), false);
				} else {
					Intent download = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
					download.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					download.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(download);
				}
				return true;
			case 0x0D:  // Cancel Download
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUri());
				}
				return true;
			// Stream always streams, ignoring the preferred play mode. Play, below, uses the mode
			// from preferences.
			case 0x0E:  // Stream
				this.startPlayback(PlayerType.STREAM);
				getString(R.string.Podcast_1597325912_eef9a6f2c0_activity_title);
				return true;
			case 0x0F:  // Play (Mode from Preferences)
				this.startPlayback(playMode);
				getString(R.string.Podcast_1597325912_eef9a6f2c0_activity_title);
				return true;
			// Pause applies only when the displayed track is the one the service is on.
			case 0x10:  // Pause
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
				return true;
			case 0x11:  // Stop
				if (isPlaylistActive()) {
					Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			case 0x12: // Rewind
				if (isPlaylistActive()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCacheService.setPosition(audioItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case 0x13: // Remove from cache
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentUri());
				} else {
					Intent download = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, context, AudioCacheService.class);
					download.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(download);
				}
				return true;
		}
		
		return super.onContextItemSelected(item);
	}

	/*
	 * Handles back button press.
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		finish();
		
		super.onBackPressed();
	}
	
	/*
	 *  Provides handling for play button clicked.
	 */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	// Begin playback
        	Podcast_1597325912_eef9a6f2c0_Episode.this.startPlayback(Podcast_1597325912_eef9a6f2c0_Episode.this.playMode);
        	Podcast_1597325912_eef9a6f2c0_Episode.this.getString(R.string.Podcast_1597325912_eef9a6f2c0_activity_title);
        }
    }

	/*
	 *  Provides handling for pause button clicked.
	 */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	// Pause playback
        	Podcast_1597325912_eef9a6f2c0_Episode.this.pausePlayback();
        }
    }
    
    /*
	 *  Starts playback for the current playlist.
	 */
    private void startPlayback(PlayerType requestedPlayerType) {
        // Nothing happens when there is no playlist or the index has no item, including -1.
        if (this.playlist != null && playlist.isValidIndex(this.trackIndex)) {
        	// Audio service may be null if it is not bound yet
        	if (audioService != null) {
        		audioService.setPlaylist(playlist);
        		audioService.playerType = 2;
    			// The PLAY intents below carry only a track index, which refers into the playlist
    			// handed to the service here.
    			audioService.setAutoPlay(true);
    		}

        	AudioItem selectedTrack = playlist.getItem(trackIndex);
			if (selectedTrack != null) {
				// Local files and assets play directly. Remote items go through the cache: played
				// from cache if stored, streamed in STREAM mode, otherwise downloaded first.
				if (!selectedTrack.isLocalFile() && !selectedTrack.isAsset()) {
					if (!selectedTrack.isLiveStream() && selectedTrack.isRemote()) {
						// Lookup the saved location of the file
						if (audioCacheService != null) {
							if (audioCacheService.isCached(selectedTrack.uri)) {
								// Start playing audio from cache
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								// The position is in milliseconds, taken from the seek bar. The
								// seek bar holds the resume point loaded in showTrack, or 0 when
								// there is no seek bar.
								int seekPosition = getSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);

								// Record the item being played
								audioCacheService.setPosition(selectedTrack.uri, seekPosition);

								CacheItem.CacheStatus status;
								// If the service is still streaming this same file, the label
								// stays "streaming" although a cached copy exists.
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
									// Set the status indicator to streaming if the file is still streamed
									status = CacheItem.CacheStatus.STREAMING;
								} else {
									// Set the status indicator to playing
									status = CacheItem.CacheStatus.PLAYING;
								}
								updateStatusText(status);

								// Begin playback
								startAndBindService(intent);
							} else if (requestedPlayerType == PlayerType.STREAM) {
								// Stream source audio file
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);

								// Record the item being played
								audioCacheService.setPosition(selectedTrack.uri, seekPosition);
								
								CacheItem.CacheStatus status;
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()) {
									// Set the status indicator to playing if file is already played from the cache
									status = CacheItem.CacheStatus.PLAYING;
								} else {
									// Set the status indicator to streaming
									status = CacheItem.CacheStatus.STREAMING;
								}
								updateStatusText(status);
								
								// Begin playback
								startAndBindService(intent);
							} else if (canDownload(selectedTrack.uri)) {
								String filename = selectedTrack.uri;
								if (filename != null && filename.length() > 0) {
									// Verify that external storage is available
									boolean externalStorageAvailable = StorageUtils.isStorageAvailable();
									if (externalStorageAvailable) {
										// Download the file
										audioCacheService.setPosition(selectedTrack.uri, getSeekPosition());
										if (!audioCacheService.download(filename, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						} else {
							// Remote playback needs the cache service. Until it is bound, only
							// this message appears.
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// Play the audio file directly
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);

					// Record the item being played
					if (audioCacheService != null)
						audioCacheService.setPosition(selectedTrack.uri, seekPosition);

					// Set the status indicator to playing
					updateStatusText(CacheItem.CacheStatus.PLAYING);

					// Begin playback
					startAndBindService(intent);
				}
			}
        }
    }
   
    /*
	 *  Pauses the playlist.
	 */
    private void pausePlayback() {
    	if (audioService != null && playlist != null) {
        	// Only pauses when the service is on this playlist and on the displayed track. A pause
        	// button on another episode's page does nothing.
        	boolean isCurrentSong = (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
        	if (isCurrentSong) {
    			// Update the cache
				if (audioCacheService != null) audioCacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);
    			
    		    // Pause service
		        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
		        startService(intent);
        	}
    	}
    }
    
    /*
	 *  Starts the audio service and awaits its binding.
	 */
    private void startAndBindService(Intent intent) {
    	// The service is started as well as bound, so playback keeps running after onStop unbinds.
    	// When a connection already exists, onServiceConnected will not fire again, so the seek
    	// bar is refreshed here instead.
    	startService(intent);
    	
    	if (!audioServiceBound) {
    		this.audioServiceBindRequested = true;
    		bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
    	} else {
    		updateSeekBar();
    	}
    }
    
    /*
	 *  Returns the cache status for the given file.
	 */
    private CacheItem.CacheStatus getCacheState(String filename) {
    	CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;
    	if (audioCacheService != null) {
    		status = audioCacheService.getStatus(filename);
    	}
    	return status;
    }
    
    /*
	 *  Returns the cache status for the given file, or the given status if it has none.
	 */
    private CacheItem.CacheStatus getCacheStateOr(String filename, CacheItem.CacheStatus otherwise) {
    	CacheItem.CacheStatus status = getCacheState(filename);
    	// NONE means the cache knows nothing about the file, so the fallback is used, such as
    	// PLAYING while the service plays an uncached stream.
    	if (status == CacheItem.CacheStatus.NONE) {
    		status = otherwise;
    	}
    	return status;
    }

    /*
	 *  Stores the given cache status, along with the playback position when known.
	 */
    private void saveCacheStatus(String filename, CacheItem.CacheStatus status) {
    	if (filename != null && audioCacheService != null && playlist != null) {
    		int position;
    		if (isCurrentTrackActive()) {
    			position = audioService.getPosition();
    		} else {
    			// With no service on this track, only the status is stored and the saved position
    			// is left as it was.
    			position = -1;
    		}
    		if (position != -1) {
    			audioCacheService.setPositionAndStatus(filename, position, status);
    		} else {
    			audioCacheService.setStatus(filename, status);
    		}
    	}
    }
    
    /*
	 *  Returns whether the file can be downloaded.
	 */
    private boolean canDownload(String filename) {
    	boolean downloadable = false;
    	if (this.audioCacheService != null) {
	    	CacheItem.CacheStatus downloadStatus = this.audioCacheService.getStatus(filename);
	    	// Download is blocked for a file that is queued, downloading, already downloaded or
	    	// playing. Without the cache service it is never offered.
	    	if (downloadStatus != CacheItem.CacheStatus.QUEUED &&
	    		downloadStatus != CacheItem.CacheStatus.DOWNLOADING &&
	    		downloadStatus != CacheItem.CacheStatus.DOWNLOADED &&
	    		downloadStatus != CacheItem.CacheStatus.PLAYING) {
	    		downloadable = true;
	    	}
    	}
    	return downloadable;
    }
    
    /*
	 *  Returns whether the file is currently being downloaded.
	 */
    private boolean isDownloading(String filename) {
    	boolean downloading = false;
    	if (this.audioCacheService != null) {
	    	if (this.audioCacheService.getStatus(filename) == CacheItem.CacheStatus.DOWNLOADING) {
	    		downloading = true;
	    	}
    	}
    	return downloading;
    }

    /*
	 *  Returns whether the file is currently being queued or downloaded.
	 */
    private boolean isQueuedOrDownloading(String filename) {
    	boolean queued = false;
    	if (this.audioCacheService != null) {
	    	CacheItem.CacheStatus downloadStatus = this.audioCacheService.getStatus(filename);
	    	// Unlike isDownloading, a queued file counts here too.
	    	if (downloadStatus == CacheItem.CacheStatus.QUEUED || downloadStatus == CacheItem.CacheStatus.DOWNLOADING) {
	    		queued = true;
	    	}
    	}
    	return queued;
    }

    /*
	 *  Indicates whether the specified file is the displayed one.
	 */
    private boolean isCurrentFile(String fileName) {
    	// A null or empty name never matches, so with no track shown, whose uri is an empty
    	// string, no broadcast is treated as the current file.
    	if (fileName != null && fileName.length() > 0){
    		if (fileName.equals(getCurrentUri()))
    			return true;
    	}
    	return false;
    }

    /*
	 *  Indicates whether the displayed track is the current track of the playlist.
	 */
    private boolean isCurrentTrack() {
    	if (this.playlist != null) {
    		// This compares the playlist's own current index, not the service's current track.
    		if (playlist.getCurrentIndex() == trackIndex)
    			return true;
    	}
    	return false;
    }

    /*
	 *  Indicates whether the current track is active.
	 */
    private boolean isCurrentTrackActive() {
    	if (this.audioService != null && playlist != null) {
        	if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)
        		return true;
    	}
    	return false;
    }

    /*
	 *  Indicates whether the current playlist is active.
	 */
    private boolean isPlaylistActive() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /*
	 *  Gets the URI of the displayed track.
	 */
    private String getCurrentUri() {
    	if (playlist != null) {
	    	AudioItem audioItem = playlist.getItem(this.trackIndex);
	    	if (audioItem != null)
	    		return audioItem.uri;
    	}
    	// An empty string rather than null keeps equals calls and cache lookups on the result free
    	// of null checks.
    	return "";
    }

    /*
	 *  Gets the current seek position of the audio player.
	 */
    private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
    }

    /*
	 *  Returns the seek bar for the page.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}
    
    /*
	 *  Displays the current position in MM:SS within the current media.
	 */
	private void setCurrentTime(String currentTime) {
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(currentTime);
	}
    
	/*
	 *  Displays the total time in MM:SS for the current media.
	 */
	private void setTotalTime(String totalTime) {
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(totalTime);
	}
	
	/*
	 *  Displays a status message for the player.
	 */
	private void setStatusMessage(String message) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(message);
	}
	
	/*
	 *  Updates the resume point based on the file's cache status.
	 */
	private void updateResumePosition(String filename) {
		if (audioCacheService != null) {
			int resumePoint = audioCacheService.getPosition(filename);
			// A stored position of 0 or less puts the seek bar back to the start.
			if (resumePoint > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(resumePoint);
					setCurrentTime(FormatUtils.formatMilliseconds(resumePoint));
				}
			} else {
				resetSeekBar();
			}
		}
	}
	
	/*
	 *  Updates status indicator based on cache status of given file.
	 */
	private void refreshCacheStatus(String filename) {
		if (audioCacheService != null) {
			CacheItem.CacheStatus status = audioCacheService.getStatus(filename);
			updateStatusText(status);
		}
	}

	/*
	 *  Sets the status indicator to reflect cache status.
	 */
	private void updateStatusText(CacheItem.CacheStatus status) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			// Stopped and ready show no text. Every other status shows its description.
			if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}
	
	/*
	 *  Hides the progress bar for the download status.
	 */
	private void hideDownloadProgress() {
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}
	
	/*
	 *  Display the information for the specified track, if it exists.
	 */
	private void showTrack(int trackNumber) {
		if (playlist != null) {
			// Get the details of the current track
			AudioItem audioItem = playlist.getItem(trackNumber);
			// An index with no item, including -1, changes nothing, and trackIndex keeps its old
			// value.
			if (audioItem != null) {
		        // Update the title, details, status of the page
				this.trackIndex = trackNumber;

				CharSequence songName = audioItem.title;
				CharSequence songDescription = audioItem.description;
				CharSequence songDate = "";
				
				// Attempt to format the date
				if (audioItem.date != null && audioItem.date.length() > 0) {
					Date releaseDate = DateParser.parse(audioItem.date);
					Date now = new Date();
					if (releaseDate != null) {
						// Display the release date in relative time (e.g. "3 days ago")
						songDate = DateUtils.getRelativeTimeSpanString(releaseDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                                	DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						// Fall-back to release date as a string
						songDate = audioItem.date.toString();
					}
				}
				
				// Display the track name and number
				TextView theTextView = (TextView)findViewById(R.id.title_text);
				if (theTextView != null)
					theTextView.setText(songName);
				theTextView = (TextView)findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// Display the track number
					String number = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
					if (theTextView != null) {
						theTextView.setText(number);
						theTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (theTextView != null)
						theTextView.setVisibility(View.GONE);
				}
				// Display the release date of the episode
				theTextView = (TextView)findViewById(R.id.date_text);
				if (songDate != null && songDate.length() > 0) {
					if (theTextView != null) {
						theTextView.setText(songDate);
						theTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (theTextView != null)
						theTextView.setVisibility(View.GONE);
				}
				
				// Display the description of the episode
				theTextView = (TextView)findViewById(R.id.description_text);
				if (theTextView != null) {
					theTextView.setText(songDescription != null ? songDescription : getString(R.string.no_description));
				}
				
				// Display the artist or hide the artist controls if no artist for this episode
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistHeadingDivider = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				CharSequence songArtist = "";
				if (songArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistHeadingDivider != null)
						artistHeadingDivider.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(songArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistHeadingDivider != null)
						artistHeadingDivider.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				
				// Update the display based on the cache status
				refreshCacheStatus(audioItem.uri);

				// The download progress bar stays only while this file is downloading.
				if (getCacheState(audioItem.uri) != CacheItem.CacheStatus.DOWNLOADING) {
					hideDownloadProgress();
				}
				
				// Set the total time according to length of audio
				if (audioItem.duration > 0) {
					setTotalTime(FormatUtils.formatDuration(audioItem.duration));
					
					// Set max of the seek bar in milliseconds
					if (getSeekBar() != null)
						seekBar.setMax(audioItem.duration * 1000);
				}
				
				// Update the resume position based on the cache status of the track
				updateResumePosition(audioItem.uri);
				
				// Set the visibility of the go to current track item
				updateGotoCurrentTrackItem();
				// Set the visibility of the menu items
				updateCacheMenuItems();
				// Update the play/pause state and position based on the audio service and current track
				updateControlState();

				getString(R.string.Podcast_1597325912_eef9a6f2c0_activity_title);
				new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, this.activityId)).append(")");
			}
		}
	}
	
	/*
	 *  Updates the visibility of the "go to the current track" menu item.
	 */
	private void updateGotoCurrentTrackItem() {
		if (goToCurrentTrackItem != null) {
			boolean visibility = false;
			
			// Show the item only when playing the playlist
        	if (audioService != null) {
        		if (trackIndex != -1) {
					if (isPlaylistActive()) {
						// Show the item if the displayed track is not the current one
						boolean songChanged = !isCurrentTrack();
						visibility = songChanged;
					}
        		}
        	}
			
			// The menu is invalidated only when the visibility actually changes, which avoids
			// rebuilding it on every track display.
			if (goToCurrentTrackItem.isVisible() != visibility) {
				goToCurrentTrackItem.setVisible(visibility);
				
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	/*
	 *  Updates the visibility of the menu items for cache operations.
	 */
	private void updateCacheMenuItems() {
		boolean invalidate = false;
		
		if (audioCacheService != null && playlist != null) {
			// If not currently caching (or downloading), enable the action menu icon
			String filename = getCurrentUri();
			AudioItem currentAudioItem = playlist.getItem(trackIndex);
			boolean isDownloadable = (currentAudioItem != null && currentAudioItem.isRemote() && !audioCacheService.isCached(filename));
			
			if (downloadItem != null) {
				boolean visible = true;
				
				// Determine whether the download option should be visible
				boolean canDownload = canDownload(filename);
				if (!isDownloadable || !canDownload) visible = false;
				
				// Set the visibility of the item
				invalidate = updateMenuItem(downloadItem, visible) || invalidate;
			}

			if (cancelDownloadItem != null) {
				boolean visible = true;
				
				// Determine whether the cancel download option should be visible
				boolean isDownloading = isDownloading(filename);
				if (!isDownloadable || !isDownloading) visible = false;
				
				// Set the visibility of the item
				invalidate = updateMenuItem(cancelDownloadItem, visible) || invalidate;
			}

			if (deleteItem != null) {
				boolean visible = true;

				// Determine whether the delete option should be visible
				boolean isCached = audioCacheService.isCached(getCurrentUri());
				if (currentAudioItem == null || !currentAudioItem.isDownloadable() || !isCached) visible = false;
				
				// Set the visibility of the item
				invalidate = updateMenuItem(deleteItem, visible) || invalidate;
			}
		} else {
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
		
		// If the menu needs to be refreshed, call the invalidateOptionsMenu method on the activity
		if (invalidate)
			supportInvalidateOptionsMenu();
	}

	/*
	 *  Updates the specified menu item to be visible or hidden as specified.
	 */
	private boolean updateMenuItem(MenuItem item, boolean visible) {
		// Returns whether the item changed, so callers invalidate the menu only when needed.
		if (visible != item.isVisible()) {
			item.setVisible(visible);
			return true;
		}
		return false;
	}

	// Synchronize the state of the current song to the controls in the page
	private void updateControlState() {
		if (this.audioService != null) {
			// Update the play buttons based on playback state
			updatePlayPauseButtons(this.audioService.isPlaying());
			
			AudioService.PlaybackState state = this.audioService.getState();
			
			if (state == AudioService.PlaybackState.Playing) {
				updateSeekBar();
				// Playing cancels the blink so the time label stays steady. Paused, below, starts
				// it.
				startBlink();
				
				// Update the status of the file based on its cache status
				CacheItem.CacheStatus status = getCacheStateOr(getCurrentUri(), CacheItem.CacheStatus.PLAYING);
				updateStatusText(status);
			} else if (state == AudioService.PlaybackState.Paused) {
				stopBlink();
				
				// Update the status of the file to paused
				updateStatusText(CacheItem.CacheStatus.PAUSED);
			} else if (state == AudioService.PlaybackState.Stopped) {
				resetSeekBar();
				startBlink();
				
				// Update the status of the file based on its cache status
				CacheItem.CacheStatus status = getCacheStateOr(getCurrentUri(), CacheItem.CacheStatus.STOPPED);
				updateStatusText(status);
			} else if (state == AudioService.PlaybackState.Preparing) {
				startBlink();
				
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioItem.isRemote()) {
							if (audioCacheService == null || !audioCacheService.isCached(audioItem.uri)) {
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
				}
			}
		}
	}

	private void resetSeekBar() {
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	private void updateSeekBar() {
		// Looked up on every call, since onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && this.audioService != null) {
	        boolean isCurrentSong = (playlist != null && playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.currentIndex == trackIndex);
			// Once the service has prepared the displayed track, its duration and position (both
			// in milliseconds) drive the bar. Otherwise the position saved in the cache is shown.
			if (this.audioService.isPrepared() && isCurrentSong) {
				seekBar.setMax(this.audioService.getDuration());
				int position = this.audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int duration = this.audioService.getDuration();
				setTotalTime(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");
				
				if (this.audioService.isPlaying()) {
					// Set a timer to retrieve the current position of the player
					seekBar.postDelayed(this.scrubber, 1000);
				}
			} else {
				AudioItem audioItem = null;
				if (playlist != null) {
					audioItem = playlist.getItem(trackIndex);
				}
				if (audioCacheService != null && audioItem != null) {
					int position = audioCacheService.getPosition(audioItem.uri);
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			// The listener is replaced on every call, so the last registered one is the one in
			// effect.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar scrubber, int progress, boolean fromUser) {
					// Programmatic setProgress calls from the scrubber, the receivers and
					// updateSeekBar arrive with fromUser false. Only drags by the user seek the
					// service and store the position, so the timer cannot feed back into a seek.
					if (fromUser && Podcast_1597325912_eef9a6f2c0_Episode.this.audioService != null) {
						boolean isCurrentSong = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
						if (isCurrentSong) {
							Podcast_1597325912_eef9a6f2c0_Episode.this.audioService.seekTo(progress);
						}
						String currentTime = FormatUtils.formatMilliseconds(progress);
						setCurrentTime(currentTime);
						if (audioCacheService != null)
							audioCacheService.setPosition(getCurrentUri(), progress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {}

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {}

			});
			// The pause button shows only when the service is playing this very track.
			updatePlayPauseButtons(this.audioService.isPlaying() && isCurrentSong);
		}
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
		if (this.playButton == null)
			this.playButton = (ImageButton)findViewById(R.id.play);
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		if (this.controlsView == null)
			this.controlsView = findViewById(R.id.buttons);
		if (this.controlsView != null) {
			// The whole controls area follows the same play or pause action as the visible button.
			this.controlsView.setOnClickListener(isPlaying ? this.pauseClickListener : this.playClickListener);
		}
		if (this.playButton != null) {
			this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	private Runnable scrubber = new Runnable() {
		@Override
		public void run() {
			// The loop ends by itself: onStop clears seekBar, unbinding clears audioService, and a
			// paused player gets one last refresh without a reschedule.
			if (seekBar != null && Podcast_1597325912_eef9a6f2c0_Episode.this.audioService != null) {
				if (Podcast_1597325912_eef9a6f2c0_Episode.this.audioService.isPlaying()
					|| Podcast_1597325912_eef9a6f2c0_Episode.this.audioService.isPaused())
				{
					// Check whether the displayed track is the one being played
			        boolean isCurrentSong = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
			        
					// Update the seekbar
					if (isCurrentSong) {
						// Get the position within the current song
						int position = Podcast_1597325912_eef9a6f2c0_Episode.this.audioService.getPosition();
						if (position > 0) {
							// Update the seek bar and clock with the current position
							seekBar.setProgress(position);
							setCurrentTime(FormatUtils.formatMilliseconds(position));
						} else {
							// No position yet, so reset the seek bar and clock
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
	
					// If the player is still playing, schedule a call for the next time to get the position in 1 second
					if (Podcast_1597325912_eef9a6f2c0_Episode.this.audioService.isPlaying()) {
						seekBar.postDelayed(scrubber, 1000);
					}
				}
			}
		}
	};

	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			// The stored flag is applied first and then flipped, so successive ticks alternate
			// between visible and invisible.
			if (currentTimeText != null) {
				// Alternate the visibility of the current time
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * This schedules the blink timer, so the current time label starts flashing. It is used for
	 * the paused state.
	 */
	private void stopBlink() {
		if (blinkTimer != null)
		{
			blinkTimer.start();
		}
	}

	/**
	 * This cancels the blinking and leaves the label visible. It does nothing until
	 * currentTimeText has been looked up once.
	 */
	private void startBlink() {
		if (blinkTimer != null && currentTimeText != null){
			blinkTimer.stop();
			
			// Make the label visible again
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	// Applies a text color to the controls
	private void applyTextColor(int textColor) {
		// -1 means take the text color of the toolbar theme. If that theme cannot be resolved, the
		// previous color stays.
		if (textColor == -1) {
			int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				this.textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
			}
		} else {
			this.textColor = textColor;
		}
		
		ImageView playImage = (ImageView)findViewById(R.id.play);
		if (playImage != null)
			playImage.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
		ImageView pauseImage = (ImageView)findViewById(R.id.pause);
		if (pauseImage != null)
			pauseImage.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
		TextView theTextView = (TextView)findViewById(R.id.time_current);
		if (theTextView != null)
			theTextView.setTextColor(this.textColor);
		theTextView = (TextView)findViewById(R.id.status_text);
		if (theTextView != null)
			theTextView.setTextColor(this.textColor);
		theTextView = (TextView)findViewById(R.id.time_total);
		if (theTextView != null)
			theTextView.setTextColor(this.textColor);
		theTextView = (TextView)findViewById(R.id.track_text);
		if (theTextView != null)
			theTextView.setTextColor(this.textColor);
		theTextView = (TextView)findViewById(R.id.date_text);
		if (theTextView != null)
			theTextView.setTextColor(this.textColor);
	}
	
	// Receiver for broadcasts from the audio service 
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// Handle only playback state for the displayed track of this player
				if (playerType == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs(playlist.getCurrentItem())) {
					// state must be the exact name of a PlaybackState constant. Enum.valueOf
					// throws for anything else, including null.
					AudioService.PlaybackState audioState = AudioService.PlaybackState.valueOf(state);
					boolean buttonState = audioState == AudioService.PlaybackState.Playing;
			
					// Show the play or pause button based on the current state of the audio service
					updatePlayPauseButtons(buttonState);

					CacheItem.CacheStatus status;
					if (audioState == AudioService.PlaybackState.Playing) {
						updateSeekBar();
						startBlink();
						
						// Update the status of the file based on its cache status
						status = getCacheStateOr(getCurrentUri(), CacheItem.CacheStatus.PLAYING);
					} else if (audioState == AudioService.PlaybackState.Paused) {
						stopBlink();
						
						// Update the status of the file to paused
						status = CacheItem.CacheStatus.PAUSED;
					} else if (audioState == AudioService.PlaybackState.Stopped) {
						resetSeekBar();
						startBlink();
						
						// Update the status of the file based on its cache status
						status = getCacheStateOr(getCurrentUri(), CacheItem.CacheStatus.STOPPED);
					} else {
						if (audioState == AudioService.PlaybackState.Preparing) {
							startBlink();
							
							if (playlist != null) {
								AudioItem audioItem = playlist.getItem(trackIndex);
								if (audioItem != null) {
									if (audioItem.isRemote()) {
										if (audioCacheService == null || !audioCacheService.isCached(audioItem.uri)) {
											setStatusMessage(getString(R.string.buffering));
										}
									}
								}
							}
						}
						// Preparing, and any state not handled above, returns here without
						// touching the status text or the menu.
						return;
					}

					updateStatusText(status);

					// If the state of the service is playing, refresh the menu
					if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
						updateGotoCurrentTrackItem();
					}
				} else {
					resetSeekBar();
					updatePlayPauseButtons(false);
					startBlink();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Only the displayed file is updated. The position also goes to the cache as its
				// resume point.
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (isCurrentFile(file)) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
					}
					
					// Update the cache
					if (audioCacheService != null)
						audioCacheService.setPosition(file, seekPosition);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				if (newTrackIndex != Podcast_1597325912_eef9a6f2c0_Episode.this.trackIndex
						&& isPlaylistActive())
					showTrack(newTrackIndex);
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Errors change the status text only while the service is bound.
				if (audioService != null) {
					updateStatusText(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}

	// Receiver for download notifications from the FileDownloader Service
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0){
					if (fromUri.equals(getCurrentUri())){
						// Update the status with the total size of the file, if known
						long totalProgress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long totalSize = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
						// A total of 0 means the size is unknown, so only the bytes received so
						// far are shown.
						if (totalSize > 0) {
							// Update the status with the download size and progress
							String message = FormatUtils.formatByteRange(context, totalProgress, totalSize, context.getString(R.string.downloading_x_of_y_bytesize));
							setStatusMessage(message);
			
							// Update the progress bar
							int progress = FormatUtils.toIntExact(totalProgress);
							int total = FormatUtils.toIntExact(totalSize);
							
							if (downloadProgress == null)
								downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
							if (downloadProgress != null) {
								downloadProgress.setMax(total);
								downloadProgress.setProgress(progress);
								// The bar hides itself once the received bytes reach the total.
								// For example, 5,000,000 of 20,000,000 keeps it visible at a
								// quarter.
								downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
							}
						} else {
							// Update the status with the download size only
							String message = FormatUtils.formatByteSize(context, totalProgress, context.getString(R.string.downloading_x_bytesize));
							setStatusMessage(message);
						}

						updateCacheMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0){
					if (fromUri.equals(getCurrentUri())){
						// Show a cancelled status
						updateStatusText(CacheItem.CacheStatus.CANCELLED);

						// Hide progress bar
						hideDownloadProgress();
						
						updateCacheMenuItems();
					}
				}
				
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0){
					if (fromUri.equals(getCurrentUri())){
						// Set the description of the exception for the error status
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						} else {
							updateStatusText(CacheItem.CacheStatus.ERROR);
						}

						// Hide progress bar
						hideDownloadProgress();
						
						updateCacheMenuItems();
					}
				}
			}
		}
	}

	// Provides receiver for the audio cache service
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				// Determine the filename of the cache being loaded
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// These are the two cache files loaded in onStart and onServiceConnected.
				if (fileName != null && (
						fileName.equals("audio_cache.dat") ||
						fileName.equals("Podcast_1597325912_eef9a6f2c0_cache.dat"))){
					updateCacheMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				// Determine the name of the file being cached
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0){
					if (fromUri.equals(getCurrentUri())){
						updateCacheMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// Determine the name of the file being cached
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0){
					// If this is the file being cached from the current page, update the status
					if (fromUri.equals(getCurrentUri())){
						hideDownloadProgress();

						updateCacheMenuItems();

						// Set the status of the file to downloaded
						updateStatusText(CacheItem.CacheStatus.DOWNLOADED);
						
						// Update the cache status
						saveCacheStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0){
					if (fromUri.equals(getCurrentUri())){
						setStatusMessage(context.getString(R.string.status_deleted));

						if (Podcast_1597325912_eef9a6f2c0_Episode.this.handler != null) {
							// The deleted message stays for 4.5 seconds. The status is then
							// rebuilt from the service state or, failing that, from the cache.
							Podcast_1597325912_eef9a6f2c0_Episode.this.handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Restore the status to correspond to the service state
									if (audioService != null) {
										if (audioService.isPlaying()) {
											updateStatusText(CacheItem.CacheStatus.PLAYING);
										} else if (audioService.isPaused()) {
											updateStatusText(CacheItem.CacheStatus.PAUSED);
										} else {
											if (audioCacheService != null) updateStatusText(audioCacheService.getStatus(getCurrentUri()));
										}
									} else {
										if (audioCacheService != null) updateStatusText(audioCacheService.getStatus(getCurrentUri()));
									}
			
									updateCacheMenuItems();
								}
							}, 4500);
						}

						Toast.makeText(Podcast_1597325912_eef9a6f2c0_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0){
					if (fromUri.equals(getCurrentUri())){
						updateStatusText(CacheItem.CacheStatus.CANCELLED);

						updateCacheMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0){
					if (fromUri.equals(getCurrentUri())){
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						} else {
							updateStatusText(CacheItem.CacheStatus.ERROR);
						}

						updateCacheMenuItems();
					}
				}
			
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (fileName != null && fileName.length() > 0){
					// Filter notifications (only show the current episode)
					if (fileName.equals(getCurrentUri())){
						String cacheStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (cacheStatus != null){
							// The STATUS extra must be a CacheStatus constant name, or valueOf
							// throws.
							CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(cacheStatus);
							updateStatusText(status);
							updateCacheMenuItems();
						}
					}
				}
			}
		}
	}

	// Creates a connection to the cache service
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Get the audio cache service from the binder
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();

			// Mark the service as bound
			cacheServiceBound = true;

			if (audioCacheService != null) {
				// Load caches
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1597325912_eef9a6f2c0_cache.dat");
				
				// Refresh the cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null){
						// Set the status indicator based on the cache status of the file
						refreshCacheStatus(audioItem.uri);
						
						// Update the resume point of the file
						if (audioService == null || !(playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex))
							updateResumePosition(audioItem.uri);
					}
					
					// Refresh the menu item visibilities
					updateCacheMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheServiceBound = false;
			// The request flag is left set, so onStart does not bind again while this connection
			// exists.
			audioCacheService = null;
		}
	};

	// Creates a connection to the playback service
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Get the audio service from the binder
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			
			// Don't proceed if the service is not defined
			if (audioService == null) return;

			// Mark the service as bound
			audioServiceBound = true;
			
			// Update the seek bar with the current settings
			updateSeekBar();
			
			if (playlist != null) {
				Playlist currentlyPlayingPlaylist = audioService.getPlaylist();
				// If the service holds a different, non-empty playlist, it is replaced only when
				// that playlist is idle, so a list that is preparing, playing or paused keeps
				// going. If it is the same list, the service's instance is adopted so both share
				// the current index and state. If the service has no list, it receives this one.
				if (currentlyPlayingPlaylist != null && currentlyPlayingPlaylist.size() != 0) {
					if (!playlist.isSamePlaylist(currentlyPlayingPlaylist)) {
						if (currentlyPlayingPlaylist.state != AudioService.PlaybackState.Preparing
								&& currentlyPlayingPlaylist.state != AudioService.PlaybackState.Playing
								&& currentlyPlayingPlaylist.state != AudioService.PlaybackState.Paused) {
							// Changing playlist
							audioService.setPlaylist(playlist);
			    			audioService.playerType = 2;
						}
					} else {
						// Update record of playlist
						playlist = currentlyPlayingPlaylist;
					}
				} else {
					// There was no saved list, so start the selected playlist
	    			audioService.setPlaylist(playlist);
	    			audioService.playerType = 2;
				}
				
				Podcast_1597325912_eef9a6f2c0_Episode.this.supportInvalidateOptionsMenu();
				
				// A track that is paused and displayed starts the blinking time label at once,
				// without waiting for a state broadcast.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
					AudioItem currentAudioItem = playlist.getCurrentItem();
					if (currentAudioItem != null && currentAudioItem.isSameAs(audioService.getCurrentItem())) {
						stopBlink();
					}
				}
			} else {
				// With no playlist on this screen, the service's list is adopted only if it has
				// player type 2 and was created for this screen, matched by class name or by tag.
				// The display then jumps to the track the service is on.
				Playlist currentlyPlayingPlaylist = audioService.getPlaylist();
				if (currentlyPlayingPlaylist != null && currentlyPlayingPlaylist.size() > 0
						&& audioService.getPlayerType() == 2) {
					// Check if the playlist belongs to this page
					String thisPage = Podcast_1597325912_eef9a6f2c0_Episode.this.getClass().getName();
					if (thisPage.equals(currentlyPlayingPlaylist.activityClassName) || thisPage.contains(currentlyPlayingPlaylist.activityName)) {
						playlist = currentlyPlayingPlaylist;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioServiceBound = false;
			audioService = null;
		}
	};

}
