/*
 * Runs the screen for one podcast episode, the item at trackIndex in a Playlist. It plays, pauses,
 * stops and rewinds that item through AudioService, and it downloads, cancels or deletes its file
 * through AudioCacheService. onStart fetches the playlist, loads the track, binds both services
 * and registers three local broadcast receivers, and onStop undoes all of that, so service
 * references and receivers exist only between those two calls. The service connections reconcile
 * this screen's playlist with the one the audio service holds. The receivers turn state, position,
 * download progress and cache broadcasts into seek bar, status text, play/pause button and menu
 * updates.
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
 * Overrides the MivorioActivity hooks for title, layout, colors, ads and menus. All playback and
 * cache work goes through the two bound services or through startService intents.
 */
public class Podcast_1604925959_d9ae370a0c_Episode extends MivorioActivity {

    /**
     * Static, so every instance of this screen shares it. While it is true, the download entries
     * can appear in the context menu and the options menu. onPrepareOptionsMenu hides all three
     * cache items when it is false.
     */
    private static boolean downloadEnabled = true;

    /**
     * Shared by every instance. isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper permissionChecker = new MivorioActivity.AdHelper();

    @Override
    public final String[] getActivityClasses() {
	    // Returns the string-array resource that lists the activity classes this base class works
	    // with.
	    return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Returns the uri of the item at trackIndex, or "" when there is no playlist or getItem
     * returns null, for example while trackIndex is still -1. Every receiver rejects an empty
     * broadcast file name before comparing it with this value, so "" never matches a broadcast.
     */
    private String getCurrentFileUrl() {
    	if (playlist != null) {
    		AudioItem audioItem = playlist.getItem(trackIndex);
    		if (audioItem != null) {
    			return audioItem.uri;
    		}
    	}
    	return "";
    }

    /**
     * serviceBinding is set as soon as bindService is issued, and serviceBound is set only once
     * onServiceConnected gets a live service. onStart binds only when both are false, which keeps
     * a second bind from being issued while one is pending. onStop unbinds when either is set.
     */
    private boolean serviceBinding;
    private boolean serviceBound;

    /**
     * Same pair for the cache service. onStop checks only cacheServiceBound before it unbinds and
     * clears both.
     */
    private boolean cacheServiceBinding;
    private boolean cacheServiceBound;

    /**
     * Flipped by blinkTask on each run, so the current-time text alternates between visible and
     * invisible.
     */
    private boolean blinkOn;

	/**
	 * Intent extra holding the episode index to show. onCreate, onStart and onNewIntent read it,
	 * and -1 means none was given.
	 */
	static final String ARG_TRACK_INDEX = "TRACK_INDEX";

	/**
	 * Stays -1 until onCreate resolves it with ActivityUtils.indexOfActivityClass. loadTrack
	 * passes it to ActivityUtils.getActivityTitle.
	 */
	int cacheKey = -1;

	/**
	 * Obtained in onCreate. onStart and onStop register and unregister the receivers with it, so
	 * it must exist before onStart runs.
	 */
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Each receiver field is non-null only while that receiver is registered. onStart creates and
	 * registers it when the field is null, and onStop unregisters it and sets the field back to
	 * null.
	 */
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * The index of the episode shown, or -1 when none is loaded. loadTrack sets it only when the
	 * playlist has an item at the index. onSaveInstanceState stores it under "Track", and onCreate
	 * reads it back.
	 */
	private int trackIndex = -1;
	/**
	 * Last primary color applied by applyColors to the controls and header backgrounds.
	 */
	private int backgroundColor;

	/**
	 * When true, onCreateOptionsMenu shows the share item as an always-visible action. When false,
	 * it removes the item.
	 */
	private boolean shareEnabled = true;
	
	/**
	 * The list trackIndex points into. onServiceConnected may replace it with the audio service's
	 * own instance, so that this screen and the service read one current index and one state.
	 */
	private Playlist playlist;
	/**
	 * These four items are cached by onCreateOptionsMenu and stay null until the menu is inflated.
	 * That is why updateMenuItems, updateGotoTrackItem and onPrepareOptionsMenu null-check each
	 * one.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

    private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
    /**
     * Starts as STREAM and is overwritten in onStart from PodcastPreferences. The play button and
     * context item 15 pass it to playEpisode, and context item 14 forces STREAM.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * Created while the activity object is constructed, so it posts to the thread that built the
     * activity. The DELETED branch uses it to restore the status text after a delay.
     */
    private final Handler handler = new Handler();
    /**
     * Tint used for the play/pause icons and the time, status, track and date texts until
     * applyThemeColor replaces it.
     */
    private int tintColor = 0xDFFFFFFF;

    /**
     * setPlayingControls also sets this listener on buttonsView whenever playback is not running,
     * so tapping that area starts the episode.
     */
    final class PlayClickListener implements View.OnClickListener {
		@Override
		public final void onClick(final View v) {
			playEpisode(playbackMode);

			String key = getString(R.string.Podcast_1604925959_d9ae370a0c_activity_title);
		}
	}
	private PlayClickListener playListener = new PlayClickListener();

	/**
	 * Set on the pause button and, while the episode plays, on buttonsView.
	 */
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public final void onClick(final View v) {
			pausePlayback();
		}
	}
	private PauseClickListener pauseListener = new PauseClickListener();

	/**
	 * Filled from the WeakBinder in onServiceConnected. It is cleared on disconnect and in onStop,
	 * so every method null-checks it before use.
	 */
	private AudioService audioService;

	/**
	 * Runs once the audio service is bound. It stores the service, updates the seek bar, and then
	 * makes this screen and the service agree on which playlist is in use.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected ( final ComponentName className,
		                                       final IBinder service ) {
			// The binder holds only a weak reference. If get() returns null, the early return
			// leaves serviceBound false.
			final WeakBinder typedBinder = (WeakBinder)service;
			audioService = (AudioService)typedBinder.reference.get();
			if (audioService == null) {
				return;
			}
			serviceBound = true;
			
			// Runs before the playlist reconciliation, so the bar shows the service's live
			// position if the service is already on this track.
			setupSeekBar();
			
			// When this screen has a playlist, four cases apply: the service has none, the service
			// has the same one, the service is busy with a different one, or the service has a
			// different idle one. Only the busy case leaves the service untouched.
			if (playlist != null) {
				final Playlist serviceList = audioService.getPlaylist();
				if (serviceList == null || serviceList.size() == 0) {
					// Service has no playlist; give it this one
					audioService.setPlaylist(playlist);
					// 2 is the same player type this screen puts in every PLAYER_TYPE extra. The
					// receivers and the adopt check compare against it.
					audioService.playerType = 2;
				} else if (playlist.isSamePlaylist(serviceList)) {
					// Same playlist as the service; use the service's instance
					playlist = serviceList;
				} else if (serviceList.state == PlaybackState.Preparing || serviceList.state == PlaybackState.Playing || serviceList.state == PlaybackState.Paused) {
					// Service is busy with its own playlist; leave it alone
				} else {
					// Replace service's list with this one
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				// The goto-track item depends on which playlist the service now holds, so the menu
				// is rebuilt after the reconciliation.
				supportInvalidateOptionsMenu();
				
				if (audioService != null) {
					// Only when the service is paused on the very item shown does this call
					// stopBlink, which starts the blink timer on the time text.
					if (playlist.getCurrentIndex() == trackIndex && audioService.state == PlaybackState.Paused) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							if (audioItem.isSameAs(audioService.getCurrentItem())) {
								stopBlink();
							}
						}
					}
				}
			} else {
				// Adopt the service's playlist if it belongs to this activity
				final Playlist serviceList = audioService.getPlaylist();
				// With no playlist yet, the screen takes the service's list only if it is
				// non-empty, was started with player type 2, and names this activity. The name
				// matches when this class name equals activityClassName or contains activityName.
				// loadTrack then shows the service's current index.
				if (serviceList != null && serviceList.size() > 0 && audioService.getPlayerType() == 2) {
					String playlistfragment = getClass().getName();
					if (playlistfragment.equals(serviceList.activityClassName) || playlistfragment.contains(serviceList.activityName)) {
						playlist = serviceList;
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName componentName) {
			// Clears only the reference and serviceBound. serviceBinding keeps its value until
			// onStop resets it.
			serviceBound = false;
			audioService = null;
		}
	};

	private AudioCacheService audioCacheService;

	/**
	 * Runs once the cache service is bound. It selects this section's cache file, then shows the
	 * saved status and position for the episode and refreshes the menu items.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected ( final ComponentName className,
		                                       final IBinder service ) {
			final WeakBinder typedBinder = (WeakBinder)service;
			audioCacheService = (AudioCacheService)typedBinder.reference.get();
			// The bound flag is set even when the weak reference is gone, and onStop then unbinds
			// normally.
			cacheServiceBound = true;
			if (audioCacheService != null) {
				// The same two calls, in the same order, run in onStart when the service is
				// already bound. Each visible start therefore points the service at this section's
				// cache file.
				audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604925959_d9ae370a0c_cache.dat");

				if (playlist != null) {
					AudioItem currentTrack = playlist.getItem(trackIndex);
					if (currentTrack != null) {
						updateCacheStatus(currentTrack.uri);

						// When the service is on this exact track, the saved position is not
						// restored. The bar already follows the live position from setupSeekBar
						// and the POSITION_CHANGED broadcasts.
						boolean currentTrackPlaying = audioService != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
								&& audioService.currentIndex == trackIndex;
						if (!currentTrackPlaying) {
							restoreProgress(currentTrack.uri);
						}
					}
					updateMenuItems();
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName componentName) {
			cacheServiceBound = false;
			audioCacheService = null;
		}
	};
	/**
	 * Returns NONE while the cache service is unbound.
	 */
	private CacheStatus getCacheStatus(String feedUrl) {
		if (audioCacheService != null) {
			return audioCacheService.getStatus(feedUrl);
		}
		return CacheStatus.NONE;
	}

	/**
	 * The cache's own status wins unless it is NONE. For example, a Playing broadcast for a
	 * downloaded file shows DOWNLOADED. With no cache entry, or no bound service, it shows the
	 * passed PLAYING.
	 */
	private CacheStatus resolveCacheStatus(String feedUrl, CacheStatus serviceStatus) {
		CacheStatus cacheStatus = audioCacheService != null
				? audioCacheService.getStatus(feedUrl)
				: CacheStatus.NONE;
		if (cacheStatus != CacheStatus.NONE) {
			return cacheStatus;
		}
		return serviceStatus;
	}
	/**
	 * startService runs first so the service keeps running past the binding. If the service is
	 * already bound, onServiceConnected will not fire again, so the seek bar is set up here
	 * directly.
	 */
	private void startAndBindService(Intent serviceIntent) {
		startService(serviceIntent);
		if (!serviceBound) {
			serviceBinding = true;

			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}

	/**
	 * Adds an item only if its id is not in the menu yet, so each id appears at most once whatever
	 * super.onCreateContextMenu put there.
	 */
	private static void addMenuItemIfAbsent(ContextMenu menu, int itemId, int titleResId) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, titleResId);
		}
	}
	
	/**
	 * Returns false while the cache service is unbound. Otherwise it returns true for any status
	 * except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so NONE, CANCELLED or ERROR allow a new
	 * download.
	 */
	private boolean canDownload(String feedUrl) {
		if (audioCacheService == null) {
			return false;
		}
		CacheStatus cacheStatus = audioCacheService.getStatus(feedUrl);
		return cacheStatus != CacheStatus.QUEUED
				&& cacheStatus != CacheStatus.DOWNLOADING
				&& cacheStatus != CacheStatus.DOWNLOADED
				&& cacheStatus != CacheStatus.PLAYING;
	}
	/**
	 * True only for DOWNLOADING. updateMenuItems uses it for the cancel item.
	 */
	private boolean isDownloading(String feedUrl) {
		if (audioCacheService == null) {
			return false;
		}
		CacheStatus cacheStatus =  audioCacheService.getStatus(feedUrl);
		return cacheStatus == CacheStatus.DOWNLOADING;
	}
	/**
	 * True for QUEUED or DOWNLOADING. The context menu and onPrepareOptionsMenu use it to decide
	 * whether to offer cancel.
	 */
	private boolean isQueuedOrDownloading(String feedUrl) {
		if (audioCacheService == null) {
			return false;
		}
		CacheStatus cacheStatus =  audioCacheService.getStatus(feedUrl);
		return cacheStatus == CacheStatus.QUEUED
				|| cacheStatus == CacheStatus.DOWNLOADING;
	}
	/**
	 * -1 means there is no explicit color. The text color of the theme's toolbar_theme attribute
	 * is used instead, and if that attribute resolves to 0, tintColor keeps its previous value.
	 * onCreate calls this with -1, and applyColors calls it with the accent color.
	 */
	private void applyThemeColor(int primaryColor) {
		if (primaryColor == -1) {
	        final int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
	        if (toolbarTheme != 0) {
		        primaryColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
		        tintColor = primaryColor;
	        }
		} else {
			tintColor = primaryColor;
		}

		// These locals shadow the fields of the same names. Only the views found here are tinted,
		// and the cached fields are left as they are.
		ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) {
	        pauseButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		TextView currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null) {
	        currentTimeText.setTextColor(tintColor);
		}
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
	        statusText.setTextColor(tintColor);
		}
		TextView totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null) {
	        totalTimeText.setTextColor(tintColor);
		}
		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (trackText != null) {
	        trackText.setTextColor(tintColor);
		}
		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (dateText != null) {
	        dateText.setTextColor(tintColor);
		}
	}
    /**
     * A primary of -1 leaves both backgrounds unchanged. The accent is always passed on, so an
     * accent of -1 falls back to the theme lookup in applyThemeColor.
     */
    @Override
    protected final void applyColors(int primaryColor, int accentColor) {
		if (primaryColor != -1) {
			backgroundColor = primaryColor;

            LinearLayout music_controls = (LinearLayout)findViewById(R.id.music_controls);
            if (music_controls != null) {
                music_controls.setBackgroundColor(backgroundColor);
            }
            LinearLayout episode_header = (LinearLayout)findViewById(R.id.episode_header);
            if (episode_header != null) {
                episode_header.setBackgroundColor(backgroundColor);
            }
        }

        applyThemeColor(accentColor);
    }

    @Override
    protected final String getActivityType() {
        // Fixed type string returned to the base class.
        return "Podcast Episode";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604925959_d9ae370a0c_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ads show only when the shared AdHelper reports the key "none" as enabled.
        return permissionChecker.isEnabled(this, "none");
    }

    @Override
    protected final boolean isHomeActivity() {
        // Tells the base class to treat this screen as a home activity.
        return true;
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // Loads a banner into contentAdLayout after the base class's ads. onCreate also loads one
        // into the same layout.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // The ids 11 to 19 are the ones onCreateContextMenu adds with addMenuItemIfAbsent, so each
	    // case here answers one of those entries.
	    switch (item.getItemId()) {
			// Download and play. The cache service gets a PendingIntent that plays trackIndex once
			// the file is saved. When the service is unbound, the same request goes out as a
			// DOWNLOAD intent with AUTOPLAY set to true.
			case 11:
				{
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							// Each call takes a new code from RequestCodes.next(). Under flags 0,
							// a PendingIntent that matches an existing one in action, component
							// and request code would keep that older one's extras.
							final int requestCode = RequestCodes.next();
							final String title = audioItem.title;
							PendingIntent playPendingIntent = createPlayPendingIntent(this, playlist, trackIndex, title, requestCode);

							if (audioCacheService != null) {
								audioCacheService.download(getCurrentFileUrl(), false, true, playPendingIntent);
							} else {
								final Intent getFileIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								getFileIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
								getFileIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								getFileIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playPendingIntent);
								startService(getFileIntent);
							}
							String key = getString(R.string.Podcast_1604925959_d9ae370a0c_activity_title);
						}
					}
				}
				return true;
			// Download only. The unbound fallback sends AUTOPLAY false, so the file is just saved.
			case 12:
				{
					if (audioCacheService != null) {
						audioCacheService.download(getCurrentFileUrl(), false);
					} else {
						final Intent getFileIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						getFileIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
						getFileIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
						startService(getFileIntent);
					}
				}
				return true;
			// Cancel works only through the bound service and has no intent fallback.
			case 13:
				{
					if (audioCacheService != null) {
						audioCacheService.cancelDownload(getCurrentFileUrl());
					}
				}
				return true;
			// Streams the episode regardless of the preferred playbackMode.
			case 14:
				{
					playEpisode(PlayerType.STREAM);
					String key = getString(R.string.Podcast_1604925959_d9ae370a0c_activity_title);
				}
				return true;
			case 15:
				{
					playEpisode(playbackMode);
					String key = getString(R.string.Podcast_1604925959_d9ae370a0c_activity_title);
				}
				return true;
			// Pauses only when the service is on this very track.
			case 16:
				{
					if (isPlayingThisEpisode()) {
						pausePlayback();
					}
				}
				return true;
			// Stops through a STOP intent whenever the service holds this playlist, even if it is
			// on a different track than the one shown.
			case 17:
				{
					if (isPlaylistPlaying()) {
						final Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
						startService(stopIntent);
					}
				}
				return true;
			// Rewinds the service and clears the stored position of the playlist's current item,
			// which may not be the episode shown. The bar and time text reset only when the shown
			// episode is the one playing.
			case 18:
				{
					if (isPlaylistPlaying()) {
						audioService.seekTo(0);

						if (audioCacheService != null && playlist != null) {
							final AudioItem currentTrack = playlist.getCurrentItem();
							if (currentTrack != null) {
								audioCacheService.setPosition(currentTrack.uri, 0);
							}
						}

						if (getSeekBar() != null) {
							if (isPlayingThisEpisode()) {
								seekBar.setProgress(0);
								setCurrentTime("0:00");
							}
						}
					}
				}
				return true;
			// Deletes the saved file. The unbound fallback sends a DELETE intent carrying the same
			// uri.
			case 19:
				{
					if (audioCacheService != null) {
						audioCacheService.delete(getCurrentFileUrl());
					} else {
						final Intent deleteFileIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteFileIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
						startService(deleteFileIntent);
					}
				}
				return true;
		}
	    return super.onContextItemSelected(item);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the views and click handlers. The playlist is loaded later, in onStart.
        super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

	    setActivityTitle(R.string.Podcast_1604925959_d9ae370a0c_activity_title);

	    // Inflates episode_controls in place of the stub. With NO_ID as the inflated id, the
	    // inflated root keeps the id from its own layout.
	    ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
	    if (musicControlsStub != null) {
	        musicControlsStub.setLayoutResource(R.layout.episode_controls);
	        musicControlsStub.setInflatedId(android.view.View.NO_ID);
	        View musicControlsView = musicControlsStub.inflate();
	        if (musicControlsView == null) {
	            musicControlsStub.setVisibility(View.GONE);
	        }
	    }

        // Each control is looked up once and registered for the context menu, so a long press on
        // play, pause or the buttons area opens the episode actions.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
	    	this.playButton.setOnClickListener(playListener);

            this.registerForContextMenu(this.playButton);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
	    	this.pauseButton.setOnClickListener(pauseListener);

            this.registerForContextMenu(this.pauseButton);
        }

        if (this.buttonsView == null) {
            this.buttonsView = findViewById(R.id.buttons);
        }
        if (this.buttonsView != null) {
            this.registerForContextMenu(this.buttonsView);
        }

		if (cacheKey == -1) {
			cacheKey = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604925959_d9ae370a0c");
		}
		// The restored index is what onStart later loads, because onStart calls loadTrack whenever
		// trackIndex is not -1.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
	        	// The local trackIndex shadows the field. loadTrack sets the field only if the
	        	// playlist has an item at this index.
	        	int trackIndex = intent.getIntExtra(ARG_TRACK_INDEX, -1);

				playlist = Podcast_1604925959_d9ae370a0c_PlaylistManager.getCurrentPlaylist();
				
	        	loadTrack(trackIndex);
	        }
		}
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

	    // The hardware volume keys adjust the music stream while this screen is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Runs after the controls are inflated, so the findViewById calls in applyThemeColor can
		// find them.
		applyThemeColor(-1);
    }
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	if (menu == null) {
    		return;
    	} else {
    		menu.setHeaderTitle(R.string.audio_context_menu_title);
    		if (audioCacheService != null && playlist != null) {
    			AudioItem audioItem = playlist.getItem(trackIndex);
    			if (audioItem == null || !audioItem.isRemote() || audioCacheService.isCached(getCurrentFileUrl())) {
    				// not downloadable, or already saved
    				if (audioService == null) {
    					// With no audio service, isPlayingThisEpisode is false, so play is always
    					// offered and the right-hand call is never reached.
    					if (!isPlayingThisEpisode()
    							|| !audioService.isPlaying()) {
   							addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
    					}
    				} else {
    					if (!isPlayingThisEpisode()
    							|| !audioService.isPlaying()) {
   							addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
    					}
    					if (isPlayingThisEpisode()
    							&& audioService.isPlaying()) {
   							addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
    					}
    					if (isPlayingThisEpisode()
    							&& (audioService.isPlaying()
    									|| audioService.isPaused())) {
   							addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
    					}
    				}
    			} else {
					// Both download choices need downloadEnabled and a status that canDownload
					// accepts, such as NONE or ERROR.
					if (downloadEnabled) {
						if (canDownload(getCurrentFileUrl())) {
							addMenuItemIfAbsent(menu, 11, R.string.audio_context_menu_download_and_play);
							addMenuItemIfAbsent(menu, 12, R.string.audio_context_menu_download);
						}
					}
					if (isQueuedOrDownloading(getCurrentFileUrl())) {
						addMenuItemIfAbsent(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					// Stream is offered only while the bound cache reports none of STREAMING,
					// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED for this uri. While the service
					// is unbound it stays hidden.
					boolean notStreaming = false;
					String feedUrl = getCurrentFileUrl();
					if (audioCacheService != null) {
						CacheStatus cacheStatus = audioCacheService.getStatus(feedUrl);
						notStreaming = cacheStatus != CacheStatus.STREAMING
								&& cacheStatus != CacheStatus.DOWNLOADING
								&& cacheStatus != CacheStatus.DOWNLOADED
								&& cacheStatus != CacheStatus.PLAYING
								&& cacheStatus != CacheStatus.PAUSED;
					}       
					if (notStreaming) {
						addMenuItemIfAbsent(menu, 14, R.string.audio_context_menu_stream);
					}

					if (isPlayingThisEpisode()
							&& audioService.isPlaying()) {
						addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingThisEpisode()
							&& (audioService.isPlaying()
									|| audioService.isPaused())) {
						addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
					}
    			}
				// Rewind appears only once the bar has moved past 0.
				if (seekBar != null) {
					if (seekBar.getProgress() > 0) {
						addMenuItemIfAbsent(menu, 18, R.string.audio_context_menu_rewind);
					}
				}
    			// audioCacheService is known to be non-null here from the check that opened this
    			// block.
    			if (audioCacheService.isCached(getCurrentFileUrl())) {
    				addMenuItemIfAbsent(menu, 19, R.string.audio_context_menu_delete);
    			}
    		}
    	}
    }

	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		// Get the MenuInflater and inflate the menu.
		MenuInflater inflater = getMenuInflater();
	    // Inflates the menu and keeps references to the items that other methods show or hide. The
	    // base class's createOptionsMenu decides the return value.
	    inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        return super.createOptionsMenu(inflater, menu);
    }
	
    @Override
	public void onDestroy() {
		// Stops the blink timer so it does no more work on the time text after the activity is
		// gone.
		super.onDestroy();
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}

    @Override
    public void onNewIntent(Intent newIntent) {
        if (newIntent != null) {
        	setIntent(newIntent);

        	Playlist currentPlaylist = Podcast_1604925959_d9ae370a0c_PlaylistManager.getCurrentPlaylist();
        	if (currentPlaylist != null) {
        		playlist = currentPlaylist;
        	}
        	
        	int trackIndex = newIntent.getIntExtra(ARG_TRACK_INDEX, -1);
        	if (trackIndex != -1) {
        		loadTrack(trackIndex);
        	}
        }
    }

    /**
     * Called when the user selects an item from the Options Menu.
     * @see android.app.Activity#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // R.id.download, cancel_download, delete, rewind and stop repeat context items 12, 13, 19,
        // 18 and 17.
        switch (item.getItemId()) {
			case R.id.cancel_download:
				{
					if (audioCacheService != null) {
						audioCacheService.cancelDownload(getCurrentFileUrl());
					}
				}
				return true;
			case R.id.delete:
				{
					if (audioCacheService != null) {
						audioCacheService.delete(getCurrentFileUrl());
					} else {
						final Intent deleteFileIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteFileIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
						startService(deleteFileIntent);
					}
				}
				return true;
			case R.id.download:
				{
					if (audioCacheService != null) {
						audioCacheService.download(getCurrentFileUrl(), false);
					} else {
						final Intent getFileIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						getFileIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
						getFileIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
						startService(getFileIntent);
					}
				}
				return true;
            // Jumps the screen to the playlist's current index. It shows a toast when the playlist
            // has no current track or there is no playlist at all.
            case R.id.goto_current_track:
                {
                	if (playlist != null) {
                		int trackIndex = playlist.getCurrentIndex();
                		if (trackIndex != -1) {
                			loadTrack(trackIndex);
                		} else {
                    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                		}
                	} else {
                		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                	}
                }
                return true;
            case R.id.preferences:
	            {
	                Intent intent = new Intent(this, PodcastPreferences.class);
		            startActivity(intent);
	            }
	            return true;
			case R.id.rewind:
				{
					if (isPlaylistPlaying()) {
						audioService.seekTo(0);

						if (audioCacheService != null && playlist != null) {
							final AudioItem currentTrack = playlist.getCurrentItem();
							if (currentTrack != null) {
								audioCacheService.setPosition(currentTrack.uri, 0);
							}
						}

						if (getSeekBar() != null) {
							if (isPlayingThisEpisode()) {
								seekBar.setProgress(0);
								setCurrentTime("0:00");
							}
						}
					}
				}
				return true;

			case R.id.stop:
				{
					if (isPlaylistPlaying()) {
						final Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
						startService(stopIntent);
					}
				}
				return true;
		    case R.id.share:
		        {
                    // Builds "title (album, artist, date)" followed by a space and the item
                    // URL, dropping missing parts. With only an artist and a date it is "title
                    // (artist, date)". With none of the three there are no parentheses. A
                    // timestamp DateParser cannot parse is left out.
                    String shareText = "";

                    // Defaults to the screen title when there is no playlist. When a playlist
                    // exists but has no item at trackIndex, shareHeading becomes the empty
                    // shareText.
                    String shareHeading = getTitle().toString();
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            shareText = audioItem.title;
                            String subtitle = audioItem.album;
                            String artist = audioItem.artist;
                            String publishTimeStamp = audioItem.date;
                            boolean hasSubtitle = subtitle != null && subtitle.length() > 0;
                            boolean hasArtist = artist != null && artist.length() > 0;
                            boolean hasPublishTimeStamp = publishTimeStamp != null && publishTimeStamp.length() > 0;
                            if (hasSubtitle || hasArtist || hasPublishTimeStamp) {
                                shareText += " (";
                                if (hasSubtitle) {
                                    shareText += subtitle;
                                    if (hasArtist) {
                                        shareText += ", " + artist;
                                    }
                                    if (hasPublishTimeStamp) {
                                        Date publishDate = DateParser.parse(publishTimeStamp);
                                        if (publishDate != null) {
                                            int flags = DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_ALL;
                                            shareText += ", " + DateUtils.formatDateTime(this, publishDate.getTime(), flags);
                                        }
                                    }
                                } else if (hasArtist) {
                                    shareText += artist;

                                    if (hasPublishTimeStamp) {
                                        Date publishDate = DateParser.parse(publishTimeStamp);
                                        if (publishDate != null) {
                                            int flags = DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_ALL;
                                            shareText += ", " + DateUtils.formatDateTime(this, publishDate.getTime(), flags);
                                        }
                                    }
                                } else if (hasPublishTimeStamp) {
                                    Date publishDate = DateParser.parse(publishTimeStamp);
                                    if (publishDate != null) {
                                        int flags = DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_ALL;
                                        shareText += DateUtils.formatDateTime(this, publishDate.getTime(), flags);
                                    }
                                }
                                shareText += ")";
                            }
                            shareText += " ";
                            shareText += audioItem.uri;
                        }
                        shareHeading = shareText;
                    }
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The heading is wrapped in the listening_to string before it is sent to a
                    // chooser through ACTION_SEND.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareHeading));
                    startActivity(shareIntent);
		        }
	    		return true;
            default:
            	return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Goto-track shows only when the service holds this playlist, the playlist has a current
		// index, and that index differs from the one shown. For example, shown 2 and current 5
		// make it visible, while current 2 hides it.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(samePlaylist && currentIndex != -1 && currentIndex != trackIndex);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		// All three cache items need downloadEnabled, a bound cache service and a playlist. A
		// download counts as possible only for a remote item not yet cached.
		if (downloadEnabled && audioCacheService != null && playlist != null) {
			String feedUrl = getCurrentFileUrl();

			boolean isDownloadable = false;

			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				if (audioItem.isRemote() && !audioCacheService.isCached(feedUrl)) {
					isDownloadable = true;
				}
			}

			if (downloadItem != null) {
				downloadItem.setVisible(isDownloadable && canDownload(feedUrl));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(feedUrl));
			}
			if (deleteItem != null) {
				// Delete depends on the item's isDownloadable and on the file being in the cache,
				// not on isDownloadable computed above.
				deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentFileUrl()));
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

	/**
	 * Does nothing for an index with no item, so trackIndex and the views keep the previous
	 * episode. Otherwise it fills the title, position, date, description and artist, then the
	 * cache status, duration and saved position, and last the menu items and playback controls.
	 */
	private void loadTrack(int index) {
		if (playlist != null) {
    		AudioItem audioItem = playlist.getItem(index);
    		if (audioItem != null) {
    			this.trackIndex = index;
	    		String title = audioItem.title;
	    		String description = audioItem.description;
	    		String relativeDate = "";
	    		String artist = "";
		    	String publishTimeStamp = audioItem.date;
		    	if (publishTimeStamp != null && publishTimeStamp.length() > 0) {
		    		Date timestamp = DateParser.parse(publishTimeStamp);
		    		// Get the current time
		    		Date now = new Date();
	
		    		// Find out how different the current time is to the article time
		    		if (timestamp != null) {
				    	// Shows the publish time relative to now at minute resolution, with
				    	// abbreviated month and relative units. A timestamp DateParser cannot
				    	// parse is shown as the raw string.
				    	CharSequence timeSpanText = DateUtils.getRelativeTimeSpanString(timestamp.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE);
		    			relativeDate = timeSpanText.toString();
		    		} else {
			    		relativeDate = publishTimeStamp;
		    		}
	    		}
	    		
	    		TextView titleText = (TextView)findViewById(R.id.title_text);
	    		if (titleText != null) {
		    		titleText.setText(title);
	    		}

	    		TextView trackText = (TextView)findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // Passes the one-based position and the list size, so index 0 of 5 items gives
                    // the arguments 1 and 5.
                    String trackDescription = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
	    		    if (trackText != null) {
			    		trackText.setText(trackDescription);
			    		trackText.setVisibility(View.VISIBLE);
                    }
                } else if (trackText != null) {
		    		trackText.setVisibility(View.GONE);
	    		}

	    		TextView dateText = (TextView)findViewById(R.id.date_text);
	    		boolean hasRelativeDate = relativeDate != null && relativeDate.length() > 0;
                if (hasRelativeDate) {
				    if (dateText != null) {
					    dateText.setText(relativeDate);
					    dateText.setVisibility(View.VISIBLE);
				    }
			    } else {
				    if (dateText != null) {
					    dateText.setVisibility(View.GONE);
				    }
			    }

	    		TextView descriptionText = (TextView)findViewById(R.id.description_text);
	    		if (descriptionText != null) {
		    		// Only a null description is replaced by no_description. An empty one is shown
		    		// as empty.
		    		if (description == null) {
		    			description = getString(R.string.no_description);
		    		}
		    		descriptionText.setText(description);
	    		}
	    		
	    		boolean hasArtist = artist != null && artist.length() > 0;
		    	if (hasArtist) {
		    		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		    		if (artistHeading != null) {
		    			artistHeading.setVisibility(View.VISIBLE);
		    		}
		    		View artistLine = findViewById(R.id.artist_line);
		    		if (artistLine != null) {
		    			artistLine.setVisibility(View.VISIBLE);
		    		}
		    		TextView artistText = (TextView)findViewById(R.id.artist_text);
		    		
		    		if (artistText != null) {
		    		    artistText.setText(artist);
		    		    artistText.setVisibility(View.VISIBLE);
		    		}
		    	} else {
		    		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		    		if (artistHeading != null) {
		    			artistHeading.setVisibility(View.GONE);
		    		}
		    		View artistLine = findViewById(R.id.artist_line);
		    		if (artistLine != null) {
		    			artistLine.setVisibility(View.GONE);
		    		}
		    		TextView artistText = (TextView)findViewById(R.id.artist_text);
		    		
		    		if (artistText != null) {
		    		    artistText.setVisibility(View.GONE);
		    		}
		    	}

	    		// The status is shown first, and the progress bar is hidden unless this uri is
	    		// downloading. A bar left over from another episode's download therefore
	    		// disappears.
	    		updateCacheStatus(audioItem.uri);
	    		
	    		if (getCacheStatus(audioItem.uri) != CacheStatus.DOWNLOADING) {
	    			hideDownloadProgress();
	    		}

	    		// Durations are stored in seconds and the bar works in milliseconds, so 90 seconds
	    		// gives a maximum of 90000. A duration of 0 or less leaves the total time and
	    		// maximum from the previous track.
	    		int seconds = audioItem.duration;
	    		if (seconds > 0) {
		    		String duration = FormatUtils.formatDuration(seconds);
		    		setTotalTime(duration);
		    		
		    		if (getSeekBar() != null) {
		    			seekBar.setMax(seconds * 1000);
		    		}
	    		} 
	    		// Runs after setMax, so a saved position up to the full duration fits on the bar.
	    		restoreProgress(audioItem.uri);

	    		updateGotoTrackItem();
				updateMenuItems();
	    		updatePlaybackState();

	    		String title2 = getString(R.string.Podcast_1604925959_d9ae370a0c_activity_title);
	    		String key = "Podcast (" + ActivityUtils.getActivityTitle(this, cacheKey) + ")";
    		}
    	}
	}
    /**
     * Compares the playlist's own current index with the shown one. When the service shares this
     * playlist instance, that index is the service's.
     */
    private boolean isCurrentTrackIndex() {
		return playlist != null
				&& playlist.getCurrentIndex() == trackIndex;
	}

    /**
     * Requires a non-empty name equal to the shown uri, so broadcasts about other files are
     * ignored.
     */
    private boolean isCurrentTrack(String fileName) {
		return fileName != null
				&& fileName.length() > 0
		        && fileName.equals(getCurrentFileUrl());
	}

    /**
     * True when the service holds this playlist and its currentIndex is the shown track, whether
     * that track is playing, paused or stopped.
     */
    private boolean isPlayingThisEpisode() {
		return audioService != null
				&& playlist != null
		        && playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == trackIndex;
	}

    /**
     * True when the service holds this playlist, whichever track it is on.
     */
    private boolean isPlaylistPlaying() {
		return audioService != null
				&& playlist != null
		        && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Returns the bar position in milliseconds, or 0 when the seek bar is not in the layout.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * PLAY intent for the shown track, with player type 2 and a start offset in milliseconds taken
	 * from the bar.
	 */
	private Intent createPlayIntent(int seekPosition) {
		final Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
		return playIntent;
	}

	/**
	 * The play request that download-and-play hands the cache service, built as a list screen
	 * builds it: this section has none, so its episode screen holds it. Once the download
	 * finishes it plays trackIndex, and its PLAYLIST_LOAD_INTENT reloads the saved playlist.
	 */
	private static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
		// The playlist id is added only for a non-null playlist, and the title only when it is
		// non-empty.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604925959_d9ae370a0c_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		Intent loadIntent = Podcast_1604925959_d9ae370a0c_PlaylistManager.createLoadIntent(context, "Podcast_1604925959_d9ae370a0c_playlist.json");
		// The load intent gets its own request code from RequestCodes.next(), so it does not
		// collide with the outer PendingIntent.
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		return PendingIntent.getService(context, requestCode, intent, 0);
	}

	/**
	 * Does nothing unless the playlist can select trackIndex. Local files and assets play at once.
	 * Remote items that are not live streams play from the cache if saved, stream when playType is
	 * STREAM, and otherwise start a download that plays when finished. In every playing case the
	 * bar position is stored first, so playback resumes where the bar stands.
	 */
	private void playEpisode(PlayerType playType) {
		if (playlist != null && playlist.selectTrack(trackIndex)) {
			// The service takes this playlist before the play intent arrives, so the track index
			// in that intent refers to this list.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				if (audioItem.isLocalFile() || audioItem.isAsset()) {
					int seekPosition = getSeekPosition();
					Intent playIntent = createPlayIntent(seekPosition);
					if (audioCacheService != null) {
						audioCacheService.setPosition(audioItem.uri, seekPosition);
					}
					// The status is shown right away, before the service reports its state by
					// broadcast.
					showCacheStatus(CacheStatus.PLAYING);
					startAndBindService(playIntent);
				} else if (!audioItem.isLiveStream() && audioItem.isRemote()) {
					if (audioCacheService != null) {
						if (audioCacheService.isCached(audioItem.uri)) {
							// Already downloaded; play the saved file
							int seekPosition = getSeekPosition();
							Intent playIntent = createPlayIntent(seekPosition);
							audioCacheService.setPosition(audioItem.uri, seekPosition);
							// A saved file is labelled STREAMING only when the service is already
							// streaming this same uri; otherwise it is labelled PLAYING.
							showCacheStatus(audioService != null
									&& isCurrentTrack(audioService.getCurrentItem().uri)
									&& audioService.isStreaming()
									? CacheStatus.STREAMING
									: CacheStatus.PLAYING);
							startAndBindService(playIntent);
						} else if (playType == PlayerType.STREAM) {
							int seekPosition = getSeekPosition();
							Intent playIntent = createPlayIntent(seekPosition);
							audioCacheService.setPosition(audioItem.uri, seekPosition);
							// Streaming is labelled PLAYING only when the service is already
							// playing this uri from a local file.
							showCacheStatus(audioService != null
									&& isCurrentTrack(audioService.getCurrentItem().uri)
									&& audioService.isPlayingLocalFile()
									? CacheStatus.PLAYING
									: CacheStatus.STREAMING);
							startAndBindService(playIntent);
						} else if (canDownload(audioItem.uri)) {
							// Download first, then play
							String url = audioItem.uri;
							// A null or empty uri is skipped silently.
							if (url != null && url.length() > 0) {
								if (StorageUtils.isStorageAvailable()) {
									audioCacheService.setPosition(audioItem.uri, getSeekPosition());
									// download returns false when the download cannot start, and
									// the user is then told by toast.
									if (!audioCacheService.download(url, true)) {
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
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
	/**
	 * Acts only when the service is on this exact track. The cache status is set to PAUSED before
	 * the PAUSE intent is sent.
	 */
	private void pausePlayback() {
		if (audioService != null
				&& playlist != null
		        && playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == trackIndex) {
			CacheStatus cacheStatus = CacheStatus.PAUSED;

			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentFileUrl(), cacheStatus);
			}
			
			final Intent pauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(pauseIntent);
		}
	}
    @Override
	protected void onRestoreInstanceState(Bundle state) {
    	super.onRestoreInstanceState(state);
	}
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Read back by onCreate, so a recreated screen reopens the same episode.
        savedInstanceState.putInt("Track", trackIndex);
    }

    @Override
	public void onStart() {
        super.onStart();
        
        if (playlist == null) {
			playlist = Podcast_1604925959_d9ae370a0c_PlaylistManager.getCurrentPlaylist();
		} 
   		if (playlist != null) {
			int restoreTrackIndex = -1;
			// A track already shown or restored takes priority over the index carried by the
			// launch intent.
			if (trackIndex != -1) {
				restoreTrackIndex = trackIndex;
	        	loadTrack(restoreTrackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
		        	int trackIndex = intent.getIntExtra(ARG_TRACK_INDEX, -1);
		        	if (trackIndex != -1) {
			        	loadTrack(trackIndex);
		        	}
				}
			}
		}

	    playbackMode = PodcastPreferences.getPlayerType(this);

		// The audio service is bound with a START intent but not started, so BIND_AUTO_CREATE
		// creates it only for as long as it stays bound.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;

			// The cache service is started and bound, with BIND_IMPORTANT, so it keeps running
			// after onStop unbinds.
			final Intent startCacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

			startService(startCacheIntent);
			bindService(startCacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheServiceBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604925959_d9ae370a0c_cache.dat");
        }
		// Listens for the audio service's state, now-playing text, position, track-change and
		// error broadcasts.
		if (audioReceiver == null) {
	        final IntentFilter filter_audio = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
		    filter_audio.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter_audio.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
		    filter_audio.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter_audio.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
		    filter_audio.addCategory("android.intent.category.DEFAULT");
		    audioReceiver = new AudioServiceReceiver();
		    if (audioReceiver != null) {
			    broadcastManager.registerReceiver(audioReceiver, filter_audio);
		    }
		}

		// Listens for the file downloader's downloaded, progress, cancelled and error broadcasts.
		if (downloaderReceiver == null) {
	        final IntentFilter filter_downloader = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
		    filter_downloader.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
		    filter_downloader.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
		    filter_downloader.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
		    filter_downloader.addCategory("android.intent.category.DEFAULT");
		    downloaderReceiver = new FileDownloaderReceiver();
		    if (downloaderReceiver != null) {
			    broadcastManager.registerReceiver(downloaderReceiver, filter_downloader);
		    }
		}

		// Listens for the cache service's downloaded, status, loaded, downloading, already-cached,
		// deleted, cancelled and error broadcasts.
		if (cacheReceiver == null) {
	        final IntentFilter filter_cache = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
		    filter_cache.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
		    filter_cache.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
		    filter_cache.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
		    filter_cache.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
		    filter_cache.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
		    filter_cache.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
		    filter_cache.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
		    filter_cache.addCategory("android.intent.category.DEFAULT");
		    cacheReceiver = new AudioCacheServiceReceiver();
		    if (cacheReceiver != null) {
			    broadcastManager.registerReceiver(cacheReceiver, filter_cache);
		    }
		}

		setupSeekBar();
    }

    @Override
    public void onStop() {
		super.onStop();

		// Hands the cache service to AudioCacheService.release before the binding is dropped
		// below.
		AudioCacheService.release(this, audioCacheService);

		if (this.serviceBound || this.serviceBinding) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
			this.audioService = null;
		}

		if (this.cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			this.audioCacheService = null;
		}

		if (this.audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			this.audioReceiver = null;
		}

		if (this.downloaderReceiver != null) {
			broadcastManager.unregisterReceiver(downloaderReceiver);
			this.downloaderReceiver = null;
		}

		if (this.cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			this.cacheReceiver = null;
		}

		// These two views are looked up again on the next start, while the other cached views keep
		// their references.
		this.statusText = null;
		this.seekBar = null;
	}

    /**
     * Writes free text into the status line, looking the view up again if onStop cleared it.
     */
    private void showStatus(String text) {
	    if (statusText == null) {
	        statusText = (TextView) findViewById(R.id.status_text);
	    }
	    if (statusText != null) {
	        statusText.setText(text);
	    }
    }
	/**
	 * Applies the same rules as onPrepareOptionsMenu to the cached items, but changes only
	 * visibilities that differ. The menu is invalidated only when something actually changed, so
	 * repeated broadcasts with no effect do not rebuild it.
	 */
	private void updateMenuItems() {
		if (audioCacheService != null && playlist != null) {
			boolean invalidateOptionsMenu = false;

    		String feedUrl = getCurrentFileUrl();
			
			boolean isDownloadable = false;
			
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				if (audioItem.isRemote() && !audioCacheService.isCached(feedUrl)) {
					isDownloadable = true;
				}
			}
			
			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				boolean showdownloadItem = isDownloadable
						&& canDownload(feedUrl);
				if (isVisible != showdownloadItem) {
					downloadItem.setVisible(showdownloadItem);
					
					invalidateOptionsMenu = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean showcancelDownloadItem = isDownloadable
						&& isDownloading(feedUrl);
				if (isVisible != showcancelDownloadItem) {
					cancelDownloadItem.setVisible(showcancelDownloadItem);
					
					invalidateOptionsMenu = true;
				}
			}
			
			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				boolean showdeleteItem = audioItem != null && audioItem.isDownloadable()
						&& audioCacheService.isCached(getCurrentFileUrl());
				if (isVisible != showdeleteItem) {
					deleteItem.setVisible(showdeleteItem);
					
					invalidateOptionsMenu = true;
				}
			}

			if (invalidateOptionsMenu) {
				supportInvalidateOptionsMenu();
			}
		} else {
			boolean invalidateOptionsMenu = false;
			
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					
					invalidateOptionsMenu = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					
					invalidateOptionsMenu = true;
				}
			}
			
			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					
					invalidateOptionsMenu = true;
				}
			}

			if (invalidateOptionsMenu) {
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Same rule as in onPrepareOptionsMenu: the service holds this playlist and the playlist's
	 * current index differs from the shown track.
	 */
	private void updateGotoTrackItem() {
		if (gotoTrackItem != null) {
			boolean isVisible = gotoTrackItem.isVisible();
			boolean showGoto = audioService != null
					&& trackIndex != -1
					&& isPlaylistPlaying()
					&& !isCurrentTrackIndex();
			
			if (isVisible != showGoto) {
				gotoTrackItem.setVisible(showGoto);

				supportInvalidateOptionsMenu();
			}
		}
	}
	private void hideDownloadProgress() {
		if (downloadProgress == null) {
    		downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
    		downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Leaves the status text unchanged while the cache service is unbound.
	 */
	private void updateCacheStatus(String feedUrl) {
		if (audioCacheService != null) {
			CacheStatus cacheStatus = audioCacheService.getStatus(feedUrl);
			showCacheStatus(cacheStatus);
		}
	}
	private void setCurrentTime(String currentTime) {
		if (currentTimeText == null) {
    		currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(currentTime);
		}
	}
	/**
	 * Moves the bar and time text to the stored position in milliseconds, for example 65000 for
	 * 1:05 as formatted by FormatUtils.
	 */
	private void restoreProgress(String feedUrl) {
		if (audioCacheService != null) {
			int seekPosition = audioCacheService.getPosition(feedUrl);
			// A saved position of 0 puts the bar back to the start.
			if (seekPosition > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(seekPosition);
					String currentTime = FormatUtils.formatMilliseconds(seekPosition);
					setCurrentTime(currentTime);
				}
			} else {
				resetSeekBar();
			}
		}
	}

	private void setTotalTime(String totalTime) {
		if (totalTimeText == null) {
    		totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
		    totalTimeText.setText(totalTime);
		}
	}

	/**
	 * Turns audio service broadcasts into updates of the controls, seek bar and status text for
	 * this screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
	        if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
	        	String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem itemPlaying = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

                // A state broadcast applies only if the player type is 2 and the broadcast item
                // matches the playlist's current item while that current index is the shown track.
                // Any other broadcast resets the bar, shows the play button and calls startBlink.
                boolean go = playerType == 2;
	        	if (go) {
	        		go = playlist != null && itemPlaying != null;
	        		if (go) {
		        		go = playlist.getCurrentIndex() == trackIndex
                                && itemPlaying.isSameAs(playlist.getCurrentItem());
	        		}
	        	}
	        	if (go) {
	        		PlaybackState state = PlaybackState.valueOf(stateString);
	
	        		// Pause shows only while the state is Playing. Preparing, Paused and Stopped
	        		// all show play.
	        		setPlayingControls(state == PlaybackState.Playing);
	        		if (state == PlaybackState.Playing) {
	            		setupSeekBar();
	            		startBlink();
		        		CacheStatus cacheStatus = resolveCacheStatus(getCurrentFileUrl(), CacheStatus.PLAYING);
	            		showCacheStatus(cacheStatus);
	        		} else if (state == PlaybackState.Paused) {
            			stopBlink();
		        		CacheStatus cacheStatus = CacheStatus.PAUSED;
	            		showCacheStatus(cacheStatus);
	        		} else if (state == PlaybackState.Stopped) {
		        		resetSeekBar();
	            		startBlink();
		        		CacheStatus cacheStatus = resolveCacheStatus(getCurrentFileUrl(), CacheStatus.STOPPED);
	            		showCacheStatus(cacheStatus);
	        		} else if (state == PlaybackState.Preparing) {
	            		// Buffering is shown only for a remote item that is not in the cache,
	            		// since a saved file does not need it.
	            		startBlink();
	            		if (playlist != null) {
			    			AudioItem audioItem = playlist.getItem(trackIndex);
			    			if (audioItem != null) {
				        		if (audioItem.isRemote() 
				        				&& (audioCacheService == null
				        				|| !audioCacheService.isCached(audioItem.uri))) {
	    				    		showStatus(getString(R.string.buffering));
	    				    	}
				        	}
		        		}
	        		}

			    	// The goto-track item is refreshed only in the Playing state.
			    	if (state == PlaybackState.Playing) {
	               		updateGotoTrackItem();
	               	}
	        	} else {
	        		resetSeekBar();
	        		setPlayingControls(false);
	        		startBlink();
	        	}
	        } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
	        	// The position is shown and also stored in the cache for this uri, so
	        	// restoreProgress resumes from it after the screen is rebuilt.
	        	String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
	    		if (isCurrentTrack(fileName)) {
	        		int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
	        		if (getSeekBar() != null) {
		        		seekBar.setProgress(seekPosition);
		        		String currentTime = FormatUtils.formatMilliseconds(seekPosition);
		        		setCurrentTime(currentTime);
		        	}
		        	if (audioCacheService != null) {
				        audioCacheService.setPosition(fileName, seekPosition);
	        		}
	    		}
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Now-playing text is not shown on this screen
	        } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
	        	// The local shadows the field. The screen follows the service to a new track only
	        	// when the index differs and the service holds this playlist.
	        	int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
	        	if (trackIndex != Podcast_1604925959_d9ae370a0c_Episode.this.trackIndex
	        			&& isPlaylistPlaying()) {
		        	loadTrack(trackIndex);
	        	}
	        } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Errors are shown only while the audio service is bound.
				if (audioService != null) {
					showCacheStatus(CacheStatus.ERROR);
				}
	        }
	    }
	}
	
	/**
	 * Looks the bar up lazily, because onStop clears the field.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}
	
	/**
	 * Sets the bar to 0 and the time text to 0:00, even if the layout has no seek bar.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Refreshes the bar from the service position while the service is on this track. It reposts
	 * itself every 1000 ms only while playing, so pausing, stopping or onStop clearing seekBar
	 * ends the loop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
	    	if (seekBar != null) {
	    		if (audioService != null) {
	    			if (audioService.isPlaying()
	    					|| audioService.isPaused()) {
    					if (playlist != null
    							&& playlist.isSamePlaylist(audioService.getPlaylist())
    							&& audioService.currentIndex == trackIndex) {
		            		int seekPosition = audioService.getPosition();
			        		if (seekPosition > 0) {
				        		seekBar.setProgress(seekPosition);
					        	String currentTime = FormatUtils.formatMilliseconds(seekPosition);
				        		setCurrentTime(currentTime);
			        		} else {
				        		seekBar.setProgress(0);
					        	String currentTime = "0:00";
				        		setCurrentTime(currentTime);
			        		}
    		    		}

	    				if (audioService.isPlaying()) {
		            		seekBar.postDelayed(progressUpdater, 1000);
		            	}
	    			}
	    		}
	    	}
	    }	
	};
	
	/**
	 * Always looks the bar up again. With a prepared service on this track, it takes the maximum,
	 * position and total time from the service. Otherwise it shows the stored cache position for
	 * the shown item, or 0.
	 */
	private void setupSeekBar() {
	    seekBar = (SeekBar)  findViewById(R.id.seekbar);
	    if (seekBar != null && audioService != null) {
	        boolean currentTrackPlaying = playlist != null
	        		&& playlist.isSamePlaylist(audioService.getPlaylist())
	        		&& audioService.currentIndex == trackIndex;

        	if (audioService.isPrepared()
        			&& currentTrackPlaying) {
	            // The service duration is used as the bar maximum, in the same millisecond units
	            // as the positions.
	            seekBar.setMax(audioService.getDuration());

                final int seekPosition = audioService.getPosition();
	            if (seekPosition > 0) {
	        		seekBar.setProgress(seekPosition);
	            	setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
	            } else {
	        		seekBar.setProgress(0);
	            	setCurrentTime("0:00");
	            }
                final int duration = audioService.getDuration();
				final String durationText = duration > 0
	        			? FormatUtils.formatMilliseconds(duration)
	        			: "0:00";
				setTotalTime(durationText);

                // Only a playing service starts the once-a-second refresh.
                if (audioService.isPlaying()) {
            		seekBar.postDelayed(progressUpdater, 1000);
            	}
        	} else {
                AudioItem audioItem = playlist != null
						? playlist.getItem(trackIndex)
						: null;
        		if (audioCacheService != null && audioItem != null) {
        			int seekPosition = audioCacheService.getPosition(audioItem.uri);
		            if (seekPosition > 0) {
		        		seekBar.setProgress(seekPosition);
		        		String currentTime = FormatUtils.formatMilliseconds(seekPosition);
		        		setCurrentTime(currentTime);
		            } else {
		        		seekBar.setProgress(0);
		        		String currentTime = "0:00";
		        		setCurrentTime(currentTime);
		            }
        		} else {
            		seekBar.setProgress(0);
        		}
        	}

	    	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {   
	    	    @Override
	    	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    	    	// Only user drags act here. Positions set in code pass fromUser false, so they
	    	    	// do not seek the service or store a position.
	    	    	if (fromUser) {
	    	    		if (audioService != null) {
					        boolean currentTrackPlaying = playlist != null
					        		&& playlist.isSamePlaylist(audioService.getPlaylist())
					        		&& audioService.currentIndex == trackIndex;
	    	    			// Seeks the service only when it is on this track. The time text and
	    	    			// stored position update either way, so a later play starts from the
	    	    			// dragged point through getSeekPosition.
	    	    			if (currentTrackPlaying) {
			    				audioService.seekTo(progress);
			    			}
	    	    			String seekPosition = FormatUtils.formatMilliseconds(progress);
			        		setCurrentTime(seekPosition);
			        		if (audioCacheService != null) {
						        audioCacheService.setPosition(getCurrentFileUrl(), progress);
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
	    	
	    	// The current-track check is repeated against the service as it is now, and the
	    	// buttons show pause only while that track plays.
	    	boolean playing = audioService.isPlaying()
	    			&& currentTrackPlaying;
			setPlayingControls(playing);
		}
	}

	/**
	 * Shows exactly one of play and pause, and points taps on buttonsView at whichever action
	 * matches.
	 */
	private void setPlayingControls(boolean playing) {
    	if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
    	if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
    	if (this.buttonsView == null) {
            this.buttonsView = findViewById(R.id.buttons);
        }
        if (this.buttonsView != null) {
			this.buttonsView.setOnClickListener(playing ? pauseListener : playListener);
		}
        if (this.playButton != null) {
			this.playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
        if (this.pauseButton != null) {
			this.pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
    }

	/**
	 * Turns cache service broadcasts into status text and menu updates. Except for LOADED, which
	 * matches on the cache file name, each branch acts only when the broadcast uri is the one
	 * shown.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
	        if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String cacheFileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Reacts only to the shared cache file or this section's own file, the two passed
				// to mergeAndDelete and setCurrentFile.
				if (cacheFileName != null && (cacheFileName.equals("audio_cache.dat") || cacheFileName.equals("Podcast_1604925959_d9ae370a0c_cache.dat"))) {
					updateMenuItems();
				}
	        } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	        	if (fileName != null
	        			&& fileName.length() > 0) {
		        	if (fileName.equals(getCurrentFileUrl())) {
						updateMenuItems();
			    	}
		        }
	        } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
	        		|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null
		    			&& fileName.length() > 0) {
		    		if (fileName.equals(getCurrentFileUrl())) {
						hideDownloadProgress();
						
						updateMenuItems();
						
						// Marks the file as downloaded both on screen and in the cache record.
						showCacheStatus(CacheStatus.DOWNLOADED);
	
						if (audioCacheService != null && playlist != null) {
							// -1 marks no service on this track, and then only the status is
							// written. Otherwise the service's current position is stored with it.
							int seekPosition = -1;
							if (isPlayingThisEpisode()) {
								seekPosition = audioService.getPosition();
							}
							if (seekPosition != -1) {
								audioCacheService.setPositionAndStatus(fileName, seekPosition, CacheStatus.DOWNLOADED);
							} else {
								audioCacheService.setStatus(fileName, CacheStatus.DOWNLOADED);
							}
						}
			        }
		    	}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null
		    			&& fileName.length() > 0) {
		    		if (fileName.equals(getCurrentFileUrl())) {
						showStatus(context.getString(R.string.status_deleted));

						// Shows the deleted notice for 4500 ms, then replaces it with the live
						// state: PLAYING or PAUSED from the audio service, otherwise the cache
						// status. The menu items are refreshed after the same delay.
						if (handler != null) {
				            handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (audioService != null) {
										if (audioService.isPlaying()) {
											showCacheStatus(CacheStatus.PLAYING);
										} else if (audioService.isPaused()) {
											showCacheStatus(CacheStatus.PAUSED);
										} else if (audioCacheService != null) {
											CacheStatus cacheStatus = audioCacheService.getStatus(getCurrentFileUrl());

											showCacheStatus(cacheStatus);
										}
									} else if (audioCacheService != null) {
										CacheStatus cacheStatus = audioCacheService.getStatus(getCurrentFileUrl());

										showCacheStatus(cacheStatus);
									}
									
    								updateMenuItems();
								}
							}, 4500);
						}
						
						Toast.makeText(Podcast_1604925959_d9ae370a0c_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null
		    			&& fileName.length() > 0) {
		    		if (fileName.equals(getCurrentFileUrl())) {
						showCacheStatus(CacheStatus.CANCELLED);

						updateMenuItems();
					}
				}
	        } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null
		    			&& fileName.length() > 0) {
		    		if (fileName.equals(getCurrentFileUrl())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							// A message from the broadcast takes the place of the generic ERROR
							// label.
							showStatus(context.getString(R.string.error_message, errorMessage));
						} else {
							showCacheStatus(CacheStatus.ERROR);
						}

						updateMenuItems();
					}
				}
	        } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
	        	if (fileName != null
	        			&& fileName.length() > 0) {
		        	if (fileName.equals(getCurrentFileUrl())) {
						String extra = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (extra != null) {
							// The STATUS extra must be a CacheStatus constant name. A missing
							// extra is skipped.
							CacheStatus status = CacheStatus.valueOf(extra);
							showCacheStatus(status);

							updateMenuItems();
						}
			        }
		        }
	        }
	    }
	}
    /**
     * Turns downloader progress into status text and a byte-based progress bar for the shown uri
     * only.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
	        if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
	        	if (fileName != null
	        			&& fileName.length() > 0) {
		        	if (fileName.equals(getCurrentFileUrl())) {
						long bytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
						// With a known total, the status shows bytes of total and the bar tracks
						// them. Without one, only the bytes so far are shown.
						if (totalBytes > 0) {
							showStatus(FormatUtils.formatByteRange(context, bytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
							
							// ProgressBar takes int values, so both byte counts go through
							// FormatUtils.toIntExact.
							int progressPercentage = FormatUtils.toIntExact(bytes);
							int totalBytePercentage = FormatUtils.toIntExact(totalBytes);
			        		
			        		if (downloadProgress == null) {
			            		downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
			        		}
			        		if (downloadProgress != null) {
					    		downloadProgress.setMax(totalBytePercentage);
								downloadProgress.setProgress(progressPercentage);
					    		// The bar stays visible until the counts meet, so 500 of 1000
					    		// shows it and 1000 of 1000 hides it.
					    		downloadProgress.setVisibility(progressPercentage < totalBytePercentage
					    										? View.VISIBLE 
					    										: View.GONE);
			    			}
						} else {
							showStatus(FormatUtils.formatByteSize(context, bytes, context.getString(R.string.downloading_x_bytesize)));
						}
						updateMenuItems();
			    	}
		        }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null
		    			&& fileName.length() > 0) {
		    		if (fileName.equals(getCurrentFileUrl())) {
						showCacheStatus(CacheStatus.CANCELLED);

						// A cancelled download also hides the progress bar.
						hideDownloadProgress();

						updateMenuItems();
					}
				}
	        } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null
		    			&& fileName.length() > 0) {
		    		if (fileName.equals(getCurrentFileUrl())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							showStatus(context.getString(R.string.error_message, errorMessage));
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
	 * STOPPED and READY leave the status line blank. Every other status shows its label from
	 * getLabel.
	 */
	private void showCacheStatus(CacheStatus status) {
	    if (statusText == null) {
	        statusText = (TextView) findViewById(R.id.status_text);
	    }
	    if (statusText != null) {
	    	if (status == CacheStatus.STOPPED
	    			|| status == CacheStatus.READY) {
	    		statusText.setText("");
	    	} else {
	        	String statusDescription = status.getLabel(this);
	    		statusText.setText(statusDescription);
	    	}
	    }
    }

    /**
     * Mirrors the state branch of AudioServiceReceiver, but reads the service's state directly and
     * does not check which track the service is on. loadTrack calls it so that a newly shown
     * episode picks up the current controls and status.
     */
    private void updatePlaybackState() {
    	if (audioService != null) {
			setPlayingControls(audioService.isPlaying());

			PlaybackState state = audioService.getState();
    		if (state == PlaybackState.Playing) {
        		setupSeekBar();
        		startBlink();
        		final CacheStatus cacheStatus = resolveCacheStatus(getCurrentFileUrl(), CacheStatus.PLAYING);
        		showCacheStatus(cacheStatus);
    		} else if (state == PlaybackState.Paused) {
    			stopBlink();
        		final CacheStatus cacheStatus = CacheStatus.PAUSED;
        		showCacheStatus(cacheStatus);
    		} else if (state == PlaybackState.Stopped) {
        		resetSeekBar();
        		startBlink();
        		final CacheStatus cacheStatus = resolveCacheStatus(getCurrentFileUrl(), CacheStatus.STOPPED);
        		showCacheStatus(cacheStatus);
    		} else if (state == PlaybackState.Preparing) {
        		startBlink();
        		if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(trackIndex);
	    			if (audioItem != null) {
		        		if (audioItem.isRemote() 
		        				&& (audioCacheService == null
		        				|| !audioCacheService.isCached(audioItem.uri))) {
				    		showStatus(getString(R.string.buffering));
				    	}
		        	}
        		}
    		}
    	}
    }

	/**
	 * Stops blinkTimer and makes the time text visible. It does nothing until currentTimeText has
	 * been looked up.
	 */
	private void startBlink() {
		if (blinkTimer != null) {
			if (currentTimeText != null) {
				blinkTimer.stop();
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}
    
	/**
	 * Starts blinkTimer. It is called when playback reaches Paused.
	 */
	private void stopBlink() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}	

    /**
     * Each run flips the time text between VISIBLE and INVISIBLE, doing nothing while that view
     * has not been looked up.
     */
    private Runnable blinkTask = new Runnable() {
		@Override
		public void run() {
	     	if (currentTimeText != null) {
	     		currentTimeText.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
	    		blinkOn = !blinkOn;
	     	}
		}
    };
    
    /**
     * Built when the activity object is constructed, around blinkTask. startBlink, stopBlink and
     * onDestroy stop or start it.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(blinkTask);

}
