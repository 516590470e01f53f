/*
 * Shows one podcast episode from a playlist and lets the user play, pause, stream, download,
 * delete, rewind and share it. In onStart it binds to an audio playback service and an audio cache
 * service, reaching each through the WeakBinder's reference, and in onStop it unbinds both and
 * unregisters three local broadcast receivers. The displayed state rests on playlist and
 * trackIndex. loadTrack fills the views, and most other methods compare the displayed track with
 * the service's playlist and currentIndex. That comparison decides whether the seek bar, buttons
 * and status follow live playback or the cache's saved position and status. Broadcasts from the
 * audio service, the file downloader and the cache keep the status text, download progress, seek
 * bar and menu items current.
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

public class Podcast_1604923894_3e9ddfafa0_Episode extends MivorioActivity {
	/**
	 * Read in onCreateContextMenu and onPrepareOptionsMenu to gate the download entries and the
	 * download, cancel and delete options items. It is private and nothing in this class assigns
	 * it, so it keeps its initial value.
	 */
	private static boolean downloadEnabled = true;
	
	// Private data
	private Playlist playlist;
	/**
	 * Index into playlist of the episode on screen, with -1 meaning none is loaded. loadTrack sets
	 * it only when the item at the index exists. onSaveInstanceState saves it under "Track" and
	 * onCreate reads it back.
	 */
	private int trackIndex = -1;
	/**
	 * Stays -1 until onCreate looks up this screen's position with
	 * ActivityUtils.indexOfActivityClass. loadTrack then passes it to
	 * ActivityUtils.getActivityTitle.
	 */
	int notificationId = -1;
	/**
	 * These four references are filled in onCreateOptionsMenu and are null until the options menu
	 * exists, so every update method checks them for null before setting visibility.
	 */
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * While true, onCreateOptionsMenu shows the share item as an action with its icon. When false,
	 * the item is removed from the menu.
	 */
	private boolean showShareItem = true;
	private ProgressBar downloadProgress;
	private TextView totalTimeText;
	private TextView currentTimeText;
	private TextView statusText;
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Default tint and text color for the controls, kept by applyTheme when the toolbar theme
	 * attribute resolves to no resource.
	 */
	private int textColor = -536870913;
	
	// Player data
	private PlayerType playMode = PlayerType.STREAM;
	/**
	 * Created when the activity object is constructed, so its runnables run on that thread's
	 * looper. It is used only for the delayed status refresh after a deletion.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Flipped on each blink tick so that successive ticks alternate between showing and hiding the
	 * current time text.
	 */
	private boolean titleVisible;
	/**
	 * Each run of the Runnable applies titleVisible to currentTimeText and then flips the flag. A
	 * tick therefore hides the text if the previous tick showed it.
	 */
	private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			// Does nothing until setCurrentTime has looked up the time view, so early ticks leave
			// visibility alone.
			if (currentTimeText != null) {
				currentTimeText.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
				titleVisible = !titleVisible;
			}
		}
	});
	
	/**
	 * Starts the blink timer of the current time text.
	 */
	private void stopTitleBlink() {
		// Called for the Paused state, both from the service connection and from state broadcasts,
		// so the current time flashes only while playback is paused.
		if (titleBlinker != null) {
			titleBlinker.start();
		}
	}
	
	/** 
	 * Stops the blink timer and shows the current time text.
	 */
	private void startTitleBlink() {
		// Used for Playing, Stopped, Preparing and when another track is active. The text is
		// forced visible so a blink cannot leave it hidden. If currentTimeText has not been looked
		// up yet, the timer is not stopped either.
		if (titleBlinker != null && currentTimeText != null) {
			titleBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	// Audio service
	private AudioService audioService;
	/**
	 * serviceBound becomes true only after a connection succeeds. serviceBindRequested is set
	 * before bindService so onStart does not bind a second time while a connection is pending.
	 * onStop clears both.
	 */
	private boolean serviceBound;
	private boolean serviceBindRequested;
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder binder) {
			// The binder must be a WeakBinder. If its reference has already been cleared, the
			// method returns and serviceBound stays false.
			audioService = (AudioService)((WeakBinder)binder).reference.get();
			if (audioService == null) return;
			
			serviceBound = true;
			// Syncs the seek bar with the service before the playlists are reconciled below.
			setupSeekBar();
			if (playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// Three cases hand playlists around. An empty service queue takes this playlist
				// with player type 2. The same playlist is adopted from the service. A different
				// queue that is not preparing, playing or paused is replaced. In every other case
				// the service keeps its own queue.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;

				}
				else if (playlist.isSamePlaylist(servicePlaylist)) {
					// Using the service's instance means later getCurrentIndex calls read the
					// index the service advances.
					playlist = servicePlaylist;
				}					
				else if (servicePlaylist.state != PlaybackState.Preparing &&
						servicePlaylist.state != PlaybackState.Playing &&
						servicePlaylist.state != PlaybackState.Paused) {
					// Streaming audio queue not in-use, so we replace it
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				// The goto-current-track item depends on the service's playlist, which is known
				// only now, so the options menu is rebuilt.
				supportInvalidateOptionsMenu();

				// Blinking starts here only when the displayed track is the playlist's current one
				// and the paused service holds the same item.
				if (audioService != null && (playlist.getCurrentIndex() == trackIndex)) {
					if (audioService.state == PlaybackState.Paused) {
						// Check to see if this is the track that is currently playing
						AudioItem item = playlist.getCurrentItem();
						if (item != null && item.isSameAs(audioService.getCurrentItem())) {
							stopTitleBlink();
						}
					}
				}
			}
			else {
				// With no local playlist, the service's queue is adopted only for player type 2.
				// Its owner must match this class name exactly or contain its activityName, so
				// another screen's queue is never shown here.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null
						&& servicePlaylist.size() > 0
						&& audioService.getPlayerType() == 2) {
					
					// Check if the audio service playlist came from this activity
					String className = getClass().getName();
					if (className.equals(servicePlaylist.activityClassName) || className.contains(servicePlaylist.activityName)) {
						playlist = servicePlaylist;
						// loadTrack sets trackIndex and fills the views for the index the service
						// is on.
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clearing the reference makes the null checks elsewhere skip service calls.
			// serviceBindRequested stays set, so onStart will not bind again until onStop has
			// unbound.
			serviceBound = false;
			audioService = null;
		}
	};
	/**
	 * The receivers are created and registered in onStart, and unregistered and nulled in onStop
	 * so the next onStart registers them again.
	 */
	private AudioServiceReceiver audioReceiver;

	// Cache service
	private AudioCacheService cacheService;
	private boolean cacheBound;
	/**
	 * Set before bindService in onStart so a pending cache bind is not requested twice. onStop
	 * resets it along with cacheBound.
	 */
	private boolean cacheBindRequested;
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder binder) {
			// cacheBound is set even when the weak reference is empty. The block that follows then
			// does nothing.
			cacheService = (AudioCacheService)((WeakBinder)binder).reference.get();
			
			cacheBound = true;
			if (cacheService != null) {
				// The shared audio_cache.dat is merged before this screen's own cache file is made
				// current, the same order onStart uses when it is already bound. Statuses and
				// positions read below come from that file.
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604923894_3e9ddfafa0_cache.dat");
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						refreshCacheStatus(item.uri);
						// When the service is already on this playlist at this index, setupSeekBar
						// shows the live position, so the saved position is not written over it.
						boolean isResumed = false;
						if (audioService != null
								&& (playlist.isSamePlaylist(audioService.getPlaylist()))						
								&& audioService.currentIndex == trackIndex)
							isResumed = true;

						if (!isResumed)
							updateSavedProgress(item.uri);
					}
					// Menu visibility depends on cache status, which can only be read now that the
					// service is connected.
					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			cacheBound = false;
			cacheService = null;
		}
	};
	private AudioCacheServiceReceiver cacheReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Holds the last header background set through applyColors.
	 */
	private int headerColor;
	
	/**
	 * startService lets the service keep running beyond the binding. It binds only when not yet
	 * bound. When already bound, onServiceConnected will not run again, so the seek bar is
	 * refreshed directly.
	 */
	private void startPlaybackService(Intent intent) {
		startService(intent);
		if (! serviceBound) {
			serviceBindRequested = true;
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		else {
			setupSeekBar();
		}
	}

	/**
	 * Starts the play back if possible.
	 * 
	 * @param playerType Specifies which player should be used
	 */
	private void startPlayback(PlayerType playerType) {
		if (playlist == null) return;
		
		// Check there's a track to play
		boolean track_available = playlist.isValidIndex(trackIndex);

		// trackIndex out of range, such as -1 before any loadTrack, starts nothing.
		if (track_available) {
			// The bound service gets this playlist and autoplay before the PLAY intent arrives.
			// When unbound, only the intent's TRACK_INDEX extra carries the choice.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}

			AudioItem item = playlist.getItem(trackIndex);
			if (item == null) return;
			
			// If the file has already been downloaded then play it, otherwise
			// depending on the play mode, either stream or download.
			if (item.isLocalFile() || item.isAsset()) {
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				// Seek bar progress is in milliseconds. loadTrack sets the bar's max to duration
				// times 1000, so an 1800-second episode gives a max of 1800000, and a half-way
				// drag sends SEEK_TO 900000.
				int seekPosition = getSeekPosition();
				intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
				// The start position is stored in the cache so a later visit restores the bar to
				// where playback began.
				if (cacheService != null) {
					cacheService.setPosition(item.uri, seekPosition);
				}
				
				updateStatusText(CacheStatus.PLAYING);
				startPlaybackService(intent);
			}
			else if (!item.isLiveStream() && item.isRemote()) {
				// Without the cache service the cache state cannot be checked, so the user only
				// sees a toast.
				if (cacheService == null) {
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
				else if (cacheService.isCached(item.uri)) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					cacheService.setPosition(item.uri, seekPosition);

					// STREAMING is shown only when the service's current item is this track and
					// the service reports streaming. Otherwise PLAYING is shown for the cached
					// file.
					updateStatusText(
							audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming()
							? CacheStatus.STREAMING
							: CacheStatus.PLAYING
					);
					startPlaybackService(intent);
				}
				else {
					if (playerType == PlayerType.STREAM) {
						Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
						int seekPosition = getSeekPosition();
						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
						cacheService.setPosition(item.uri, seekPosition);

						// The opposite choice to the cached case: PLAYING only when the service
						// already plays this track from a local file, otherwise STREAMING.
						updateStatusText(
								audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()
								? CacheStatus.PLAYING 
								: CacheStatus.STREAMING
						);
						startPlaybackService(intent);
					}
					else if (canDownload(item.uri)) {
						String uri = item.uri;
						if (uri == null || uri.length() < 1) return;
						// The download is asked for only when StorageUtils reports storage
						// available. A false result from download shows an error toast.
						if (StorageUtils.isStorageAvailable()) {
							int seekPosition = getSeekPosition();
							cacheService.setPosition(item.uri, seekPosition);							
							boolean success = cacheService.download(uri, true);
							if (!success) {
								Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();									
						}
					}
				}
			}
		}
	}
	
	/** Shows either the play or pause button
	 * @param showPause If true shows the pause button, otherwise shows the play button
	 */
	private void updatePlayPauseButtons(boolean showPause) {
		// Views are looked up once and cached. The listener on the whole buttons area is swapped
		// too, so a tap anywhere there does what the visible button shows.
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
			// Set appropriate button click listeners
			buttonsView.setOnClickListener(
				showPause ? pauseClickListener : playClickListener
			);
		}
		
		if (playButton != null)
			playButton.setVisibility(
				showPause ? View.GONE : View.VISIBLE
			);
		if (pauseButton != null)
			pauseButton.setVisibility(
				showPause ? View.VISIBLE : View.GONE
			);
	}
	
	// Adds a menu item if it does not already exist
	private static void addMenuItem(ContextMenu menu, int id, int titleResourceId) {
		// Only add the menu item if it doesn't already exist
		if (menu.findItem(id) == null) {
			// Group 0 and order 0 for every item, so entries appear in the order they are added.
			menu.add(0, id, 0, titleResourceId);
		}
	}

	/**
	 * Updates the status text.
	 */
	private void updateStatusText(CacheStatus status) {
		// onStop nulls statusText, so the view is looked up again after a restart. STOPPED and
		// READY blank the text, and every other status shows its own label.
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			}
			else {
				statusText.setText(status.getLabel(this));
			}			
		}
	}
	
	/** 
	 * Gets the cache status of a file, or the default status if it has none. 
	 */
	private CacheStatus getCacheStatus(String uri, CacheStatus defaultStatus) {
		// A NONE status, or no cache service at all, yields the caller's default. For example,
		// while playing, a NONE cache status shows PLAYING, but DOWNLOADED shows DOWNLOADED.
		CacheStatus status = cacheService != null ? cacheService.getStatus(uri) : CacheStatus.NONE;
		if (status == CacheStatus.NONE)
			status = defaultStatus;
		return status;
	}
	
	/** Determines if a particular file can be downloaded */
	private boolean canDownload(String uri) {
		// Returns false with no cache service. Otherwise it allows any status outside QUEUED,
		// DOWNLOADING, DOWNLOADED and PLAYING, such as NONE, CANCELLED, ERROR or STREAMING.
		if (cacheService == null) return false;
		
		CacheStatus status = cacheService.getStatus(uri);
		return (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
	}

	/** Determines if a particular file has been queued for download */
	private boolean isQueuedOrDownloading(String uri) {
		// Used by the context menu and onPrepareOptionsMenu to offer cancel for both queued and
		// active downloads.
		if (cacheService == null) {
			return false;
		}
		CacheStatus status = cacheService.getStatus(uri);
		return (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
	}

	/** Determines if a particular file is being downloaded */
	private boolean isDownloading(String uri) {
		// Used by updateMenuItems for the cancel item, so a queued-only file does not show it
		// there.
		if (cacheService == null) {
			return false;
		}
		CacheStatus status = cacheService.getStatus(uri);
		return status == CacheStatus.DOWNLOADING;
	}

	/**
	 * Loads the specified track.
	 */
	private void loadTrack(int trackIndex) {
		// An index with no item leaves every view and trackIndex unchanged.
		if (playlist == null) return;
		
		String title;
		String description;
		AudioItem item = playlist.getItem(trackIndex);
		if (item != null) {
			this.trackIndex = trackIndex;
			title = item.title;
			description = item.description;
			String dateString = "";
			// A parsable date becomes an abbreviated phrase relative to now at minute resolution,
			// such as a number of hours ago. If DateParser cannot parse it, the raw string is
			// shown instead.
			if (item.date != null && item.date.length() > 0) {
				Date pubDate = DateParser.parse(item.date);
				Date currentDate = new Date();
				if (pubDate != null) {
					dateString = DateUtils.getRelativeTimeSpanString(
						pubDate.getTime(),
						currentDate.getTime(),
						DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH
					).toString();
				}
				else {
					dateString = item.date;
				}
			}
			
			// Update the visible track
			TextView titleView = (TextView)findViewById(R.id.title_text);
			if (titleView != null)
				titleView.setText(title);
			TextView trackView = (TextView)findViewById(R.id.track_text);
			if (this.trackIndex != -1 && playlist != null) {
				// The position is shown one-based: index 0 in a 12-item playlist passes 1 and 12
				// to x_of_y.
				String trackText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
				if (trackView != null) {
					trackView.setText(trackText);
					trackView.setVisibility(View.VISIBLE);
				}
			}
			else if (trackView != null){
				trackView.setVisibility(View.GONE);
			}
			TextView dateView = (TextView)findViewById(R.id.date_text);
			if (dateString != null && dateString.length() > 0) {
				if (dateView != null) {
					dateView.setText(dateString);
					dateView.setVisibility(View.VISIBLE);
				}
			}
			else if (dateView != null) {
				dateView.setVisibility(View.GONE);
			}
			
			TextView descriptionView = (TextView)findViewById(R.id.description_text);
			// A null description shows the no_description string rather than leaving the old text.
			if (descriptionView != null)
				descriptionView.setText(description != null ? description : getString(R.string.no_description));
			
			TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
			View artistLine = findViewById(R.id.artist_line);
			TextView artistView = (TextView)findViewById(R.id.artist_text);

			String artistText = "";
			if (artistText.length() > 0) {
				if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
				if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
				if (artistView != null) {
					artistView.setText(artistText);
					artistView.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (artistHeading != null) artistHeading.setVisibility(View.GONE);
				if (artistLine != null) artistLine.setVisibility(View.GONE);
				if (artistView != null) artistView.setVisibility(View.GONE);				
			}
			
			refreshCacheStatus(item.uri);
			// The progress bar is hidden unless this track is downloading, so a previous track's
			// bar does not linger.
			if (getCacheStatusOrNone(item.uri) != CacheStatus.DOWNLOADING) {
				hideDownloadProgress();
				
			}
			
			// duration is in seconds and the bar works in milliseconds. A duration of 0 or less
			// leaves the total time and the bar's max as they were.
			if (item.duration > 0) {
				String dur = FormatUtils.formatDuration(item.duration);
				setTotalTime(dur);
				SeekBar bar = getSeekBar();
				if (bar != null) {
					bar.setMax(item.duration * 1000);
				}
			}
			// Applied after setMax because SeekBar clamps progress to its max. A position past the
			// old max would otherwise be cut short.
			updateSavedProgress(item.uri);
			
			updateGotoMenuItem();
			updateMenuItems();
			// Runs last so the live service state overrides the cache status written above.
			updateFromService();
			
			String baseTitle = getString(R.string.Podcast_1604923894_3e9ddfafa0_activity_title);
			String currentTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, notificationId) + ")";
		}
	}

	private boolean isCurrentTrack(String uri) {
		// getCurrentUri returns an empty string when nothing is loaded, so null and empty inputs
		// are refused here and never match.
		if (uri == null || uri.length() < 1) return false;
		
		String currentUri = getCurrentUri();
		return (uri.equals(currentUri));
	}

	/**
	 * Unlike getCacheStatus, NONE is returned as it is, with no substitute.
	 */
	private CacheStatus getCacheStatusOrNone(String uri) {
		return cacheService != null ? cacheService.getStatus(uri) : CacheStatus.NONE;
	}

	/**
	 * Writes raw text, used for buffering, byte progress and error messages, where no CacheStatus
	 * label applies.
	 */
	private void setStatusMessage(String statusMessage) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setText(statusMessage);
		}
	}
	
	/**
	 * Updates the status text from the cache status of the specified track.
	 */
	private void refreshCacheStatus(String uri) {
		if (cacheService != null) {
			updateStatusText(cacheService.getStatus(uri));
		}
	}

	/**
	 * Gets the URI of the currently loaded track. 
	 */
	private String getCurrentUri() {
		// Returns an empty string rather than null so callers can compare it and pass it to the
		// cache service without checks.
		if (playlist == null) return "";
		AudioItem item = playlist.getItem(trackIndex);
		return(item != null ? item.uri : "");
	}
	
	/**
	 * Restores the saved play position of the specified URI onto the seek bar.
	 */
	private void updateSavedProgress(String uri) {
		// Without a cache service the bar and time text are left untouched.
		if (cacheService != null) {
			int savedProgress = cacheService.getPosition(uri);
			// A stored position of 0 or less puts the seek bar back to the start.
			if (savedProgress > 0) {
				SeekBar bar = getSeekBar();
				if (bar != null) {
					bar.setProgress(savedProgress);
					setCurrentTime(FormatUtils.formatMilliseconds(savedProgress));
				}
			}
			else {
				resetSeekBar();
			}
		}
	}
	
	/**
	 * Milliseconds, or 0 when there is no seek bar view.
	 */
	private int getSeekPosition() {
		SeekBar bar = getSeekBar();
		return (bar != null ? bar.getProgress() : 0);
	}
	
	private void hideDownloadProgress() {
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}
	
	/**
	 * Sets the total time for the current track
	 */
	private void setTotalTime(String totalTime) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		
		if (totalTimeText != null) {
			totalTimeText.setText(totalTime);
		}
	}
	
	/**
	 * Sets the current time for the current track
	 */
	private void setCurrentTime(String totalTime) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		
		if (currentTimeText != null) {
			currentTimeText.setText(totalTime);
		}
	}
	
	/**
	 * Re-found after onStop nulls the field.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}

	/** 
	 * Enables or disables the "goto current track" menu item, depending
	 * on whether current track displayed is the track that is currently playing. 
	 */
	private void updateGotoMenuItem() {
		if (gotoCurrentTrackItem != null) {
			boolean currentVisibility = gotoCurrentTrackItem.isVisible();
			// Shown only when the service is bound, a track is loaded, the service uses this
			// playlist and the playlist's current index is not the one displayed. The menu is
			// rebuilt only when visibility actually changes.
			boolean newVisibility = (audioService != null && trackIndex != -1) && isPlaylistActive() && !isCurrentPlaylistTrack();
			if (currentVisibility != newVisibility) {
				gotoCurrentTrackItem.setVisible(newVisibility);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/** 
	 * Enables or disables certain options menu items depending on which track
	 * is currently being displayed.
	 */
	private void updateMenuItems() {
		boolean invalidateMenu = false;
		// Without the cache or a playlist the download, cancel and delete items cannot be judged,
		// so all three are hidden.
		if (cacheService == null || playlist == null) {
			// Hide the menu items
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false); 
				invalidateMenu = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidateMenu = true;
			}
			
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);					
				invalidateMenu = true;
			}
			if (invalidateMenu) {
				supportInvalidateOptionsMenu();
			}
			return;
		}
		
		String uri = getCurrentUri();
		AudioItem item = playlist.getItem(trackIndex);
		// Shared test for the download and cancel items: a remote item not yet cached. Download
		// additionally needs canDownload, cancel needs an active download, and delete needs a
		// downloadable item that is cached.
		boolean canDownload = (item != null && item.isRemote() && !cacheService.isCached(uri)); 

		if (downloadItem != null) {
			boolean currentVisibility = downloadItem.isVisible();
			boolean newVisibility = canDownload && canDownload(uri); 
			if (currentVisibility != newVisibility) {
				downloadItem.setVisible(newVisibility);
				invalidateMenu = true;
			}
		}

		if (cancelDownloadItem != null) {
			boolean currentVisibility = cancelDownloadItem.isVisible();
			boolean newVisibility = canDownload && isDownloading(uri); 
			if (currentVisibility != newVisibility) {
				cancelDownloadItem.setVisible(newVisibility);
				invalidateMenu = true;
			}
		}
		
		if (deleteItem != null) {
			boolean currentVisibility = deleteItem.isVisible();
			boolean newVisibility = (item != null) && item.isDownloadable() && cacheService.isCached(getCurrentUri()); 
			if (currentVisibility != newVisibility) {
				deleteItem.setVisible(newVisibility);
				invalidateMenu = true;
			}
		}
		
		// Invalidating once after all three checks avoids rebuilding the menu for each item.
		if (invalidateMenu) {
			supportInvalidateOptionsMenu();
		}
	}
	
	/** 
	 * Updates the UI to reflect the status of the audio queue. 
	 */
	private void updateFromService() {
		if (audioService == null)
			return;
		
		// Mirrors the STATE_CHANGED handling in AudioServiceReceiver, but reads the state from the
		// bound service and does not check which track it holds.
		updatePlayPauseButtons(audioService.isPlaying());
		PlaybackState state = audioService.getState();
		if (state == PlaybackState.Playing) {
			setupSeekBar();
			startTitleBlink();
			
			String uri = getCurrentUri();
			CacheStatus status = getCacheStatus(uri, CacheStatus.PLAYING);
			updateStatusText(status);
		}
		else if (state == PlaybackState.Paused) {
			stopTitleBlink();

			updateStatusText(CacheStatus.PAUSED);
		}
		else if (state == PlaybackState.Stopped) {
			resetSeekBar();
			startTitleBlink();

			String uri = getCurrentUri();
			CacheStatus status = getCacheStatus(uri, CacheStatus.STOPPED);
			updateStatusText(status);
		}
		else if (state == PlaybackState.Preparing) {
			startTitleBlink();
			// Shows buffering only for a remote item that is not cached, since cached files play
			// without buffering.
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					if (item.isRemote()) {
						if (cacheService == null || !cacheService.isCached(item.uri)) {
							setStatusMessage(getString(R.string.buffering));
						}
					}			
					
				}
			}
		}
	}
	
	/**
	 * Resets the seekbar to the start of the track.
	 */
	private void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		// The time text is reset along with the bar so the two always agree at zero.
		setCurrentTime("0:00");
	}

	/** 
	 * Sets up the seekbar to reflect play progress. 
	 */
	private void setupSeekBar() {
		// Always re-found because onStop nulls the field. Without a service it returns, and
		// onServiceConnected calls it again once connected.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null) return;
		
		boolean isCurrentPlaylistTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
		boolean isCurrentTrack = isCurrentPlaylistTrack && audioService.currentIndex == trackIndex;
		
		// Live values are used only when the service is prepared and on this exact track.
		// Otherwise the cache's saved position is shown, so a saved 90000 puts the bar at 90000
		// ms.
		if (audioService.isPrepared() && isCurrentTrack) {
			// Initialise seekBar from the service
			seekBar.setMax(audioService.getDuration());
			int playPosition = audioService.getPosition();
			if (playPosition > 0) {
				seekBar.setProgress(playPosition);
				setCurrentTime(FormatUtils.formatMilliseconds(playPosition));
			}
			else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
			
			// Display the track length
			int duration = audioService.getDuration();
			String strTime = "0:00";
			if (duration > 0)
				strTime = FormatUtils.formatMilliseconds(duration); 
			setTotalTime(strTime);
			
			// Start a timer to update the seekbar progress
			if (audioService.isPlaying()) {
				// Starts the once-a-second refresh, which keeps reposting itself while the service
				// plays.
				seekBar.postDelayed(progressUpdater, 1000L);
			}
		}
		else {
			AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null; 
			if (cacheService != null && item != null) {
				int savedPlayPosition = cacheService.getPosition(item.uri);
				if (savedPlayPosition > 0) {
					seekBar.setProgress(savedPlayPosition);
					setCurrentTime(FormatUtils.formatMilliseconds(savedPlayPosition));
				} 
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			else {
				// Without a cache or an item the bar returns to 0 but the time text keeps its
				// previous value.
				seekBar.setProgress(0);
			}
		}

		// Monitor the user touching the seekbar
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
				if (!fromUser || audioService == null)
					return;

				boolean isCurrentPlaylistTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
				boolean isCurrentTrack = isCurrentPlaylistTrack && audioService.currentIndex == trackIndex;
				
				// The service seeks only if it is on this track. The position is stored in the
				// cache either way, so the next startPlayback begins at the dragged point through
				// getSeekPosition.
				if (isCurrentTrack) {
					audioService.seekTo(progress);
				}
				
				setCurrentTime(FormatUtils.formatMilliseconds(progress));
				if (cacheService != null) {
					cacheService.setPosition(getCurrentUri(), progress);
				}
			}
		});
		// The pause button is shown only when the service is playing and the track on screen is
		// the one it plays.
		updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
	}

	/**
	 * Updates the seek bar every second while the track is playing.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			SeekBar bar = seekBar;
			if (bar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				boolean isCurrentPlaylistTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
				boolean isCurrentTrack = isCurrentPlaylistTrack && audioService.currentIndex == trackIndex;
				
				if (isCurrentTrack) {
					int seekPosition = audioService.getPosition();
					if (seekPosition > 0) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(this, 1000L);
				}
			}
		}
	};
	
	/**
	 * Determines if the displayed track is the current track of the playlist. 
	 */
	private boolean isCurrentPlaylistTrack() {
		// Compares only the playlist's own current index and does not consult the service.
		return (playlist != null && playlist.getCurrentIndex() == trackIndex);
	}
	
	/**
	 * Pauses the audio service as long as it's playing the track currently being displayed.
	 */
	private void pausePlayback() {
		// Acts only when the service is on this playlist at this index. The cache is marked PAUSED
		// before the PAUSE intent is sent.
		if (audioService != null && playlist != null && 
				(playlist.isSamePlaylist(audioService.getPlaylist())) && 
				audioService.currentIndex == trackIndex) {
			// Mark the current track as paused
			if (cacheService != null)
				cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
				
			// Ask the service to pause
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}
	
	/** 
	 * Determines if the audio service is playing the track currently being displayed. 
	 */
	private boolean isPlayingCurrentTrack() {
		// True whenever the service's playlist and index match, whether it is playing, paused or
		// stopped. Callers add isPlaying or isPaused where that matters.
		return audioService != null && playlist != null && 
				(playlist.isSamePlaylist(audioService.getPlaylist())) && 
				audioService.currentIndex == trackIndex;
	}

	/**
	 * Determines if the audio service is using the playlist of this activity. 
	 */
	private boolean isPlaylistActive() {
		return (audioService != null && playlist != null && 
				(playlist.isSamePlaylist(audioService.getPlaylist())));
	}

	/** Builds the context menu for the displayed episode. */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Opened by long-pressing the play, pause or buttons views registered in onCreate. The
		// header is set before the service check so the menu still has a title when the services
		// are unbound.
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null) return;
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if (cacheService == null || playlist == null) return;
		
		AudioItem item = playlist.getItem(trackIndex);
		// Remote files that are not cached get download, cancel and stream choices. Other files
		// get play, pause and stop.
		if (item != null && item.isRemote() && !cacheService.isCached(getCurrentUri())) {
			if (downloadEnabled && canDownload(getCurrentUri())) {
				addMenuItem(menu, ContextMenuOptions.DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, ContextMenuOptions.DOWNLOAD_ONLY, R.string.audio_context_menu_download);
			}
			if (isQueuedOrDownloading(getCurrentUri())) {
				addMenuItem(menu, ContextMenuOptions.CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
			}
			
			// Streaming is offered unless the file is already streaming, downloading, downloaded or in use
			String uri = getCurrentUri();
			CacheStatus status;
			// The assignment inside the condition stores the status before it is compared.
			// Streaming is refused for STREAMING, DOWNLOADING, DOWNLOADED, PLAYING and PAUSED.
			boolean canStream = cacheService != null
					&& (status = cacheService.getStatus(uri)) != CacheStatus.STREAMING
					&& status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED
					&& status != CacheStatus.PLAYING
					&& status != CacheStatus.PAUSED;
			if (canStream) {
				addMenuItem(menu, ContextMenuOptions.STREAM, R.string.audio_context_menu_stream);
			}
			if (isPlayingCurrentTrack() && audioService.isPlaying())
				addMenuItem(menu, ContextMenuOptions.PAUSE, R.string.audio_context_menu_pause);
			if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
				addMenuItem(menu, ContextMenuOptions.STOP, R.string.audio_context_menu_stop);
		}
		else if (audioService == null) {
			if (!isPlayingCurrentTrack() || !audioService.isPlaying())
				addMenuItem(menu, ContextMenuOptions.PLAY, R.string.audio_context_menu_play);				
		}
		else {
			if (!isPlayingCurrentTrack() || !audioService.isPlaying())
				addMenuItem(menu, ContextMenuOptions.PLAY, R.string.audio_context_menu_play);
			
			if (isPlayingCurrentTrack() && audioService.isPlaying())
				addMenuItem(menu, ContextMenuOptions.PAUSE, R.string.audio_context_menu_pause);
			if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
				addMenuItem(menu, ContextMenuOptions.STOP, R.string.audio_context_menu_stop);
		}
		
		// Rewind is offered only once the bar has moved past 0, and delete only for a cached file.
		// The early return above guarantees cacheService here.
		if (seekBar != null && seekBar.getProgress() > 0) {
			addMenuItem(menu, ContextMenuOptions.REWIND, R.string.audio_context_menu_rewind);
		}
		if (cacheService.isCached(getCurrentUri())) {
			addMenuItem(menu, ContextMenuOptions.DELETE, R.string.audio_context_menu_delete);
		}
	}

	/** Handles the application of context menu options. */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case ContextMenuOptions.PLAY:
				// PLAY follows the preferred playMode read in onStart, while STREAM below forces
				// streaming whatever the preference.
				startPlayback(playMode);
				break;
			case ContextMenuOptions.PAUSE:
				if (isPlayingCurrentTrack()) {
					pausePlayback();
				}
				return true;
			case ContextMenuOptions.STREAM:
				startPlayback(PlayerType.STREAM);
				break;
			case ContextMenuOptions.STOP:
				if (isPlaylistActive()) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			case ContextMenuOptions.DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						// RequestCodes.next gives each play PendingIntent its own request code.
						// The intent goes to the bound cache service, or as an AUTOPLAY_INTENT
						// extra when the service is unbound.
						int requestCode = RequestCodes.next();
						PendingIntent autoPlayIntent = Podcast_1604923894_3e9ddfafa0.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
						if (cacheService != null) {
							cacheService.download(getCurrentUri(), false, true, autoPlayIntent);
						}
						else {
							Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
							startService(downloadIntent);						
						}
						break;
					}
				}
				return true;
			case ContextMenuOptions.DOWNLOAD_ONLY:
				// Same fallback as above when the cache service is unbound, but with AUTOPLAY
				// false and no play intent.
				if (cacheService != null) {
					cacheService.download(getCurrentUri(), false);
				}
				else {
					Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(downloadIntent);						
				}
				return true;
			case ContextMenuOptions.CANCEL_DOWNLOAD:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUri());
				}
				return true;
			case ContextMenuOptions.DELETE:
				if (cacheService != null) {
					cacheService.delete(getCurrentUri());
				}
				else {
					Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(deleteIntent);
				}
				return true;
			case ContextMenuOptions.REWIND:
				if (isPlaylistActive()) {
					// The service seeks to 0 and the cache position of the playlist's current item
					// is zeroed. The bar is reset only if that is also the track on screen.
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem track = playlist.getCurrentItem();
						if (track != null) {
							cacheService.setPosition(track.uri, 0);			
						}
					}
					SeekBar bar = getSeekBar();
					if (bar != null && isPlayingCurrentTrack()) {
						bar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}
		getString(R.string.Podcast_1604923894_3e9ddfafa0_activity_title);
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtained first because onStart registers all three receivers through it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		setActivityTitle(R.string.Podcast_1604923894_3e9ddfafa0_activity_title);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// The ViewStub is replaced by the episode controls layout before the play and pause
			// buttons inside it are looked up below.
			stub.setLayoutResource(R.layout.episode_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id given in their own layout.
			// applyTheme and applyColors look them up by that id.
			stub.setInflatedId(-1);
		    View inflated = stub.inflate();
		    // If inflation gives no view, the stub is hidden so no empty space is left.
		    if (inflated == null) {
		    	stub.setVisibility(View.GONE);
		    }
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			// Each button gets a click listener and is registered for the context menu, so a long
			// press offers the full set of actions.
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);			
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		// -1 from the field initializer means this is the first lookup for the instance.
		if (notificationId == -1) {
			notificationId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604923894_3e9ddfafa0");
		}
		
		if (savedInstanceState != null) { 
			// getInt gives 0 when "Track" is missing. The index is loaded later in onStart, which
			// runs loadTrack for a non-negative trackIndex.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			// Attempt to retrieve the track index from an extra in the intent
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604923894_3e9ddfafa0_PlaylistManager.getCurrentPlaylist();
				loadTrack(index);
			}
		}
		
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		// Hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);			

		// -1 asks applyTheme to take the text color from the toolbar theme.
		applyTheme(-1);
	}
	
	private static AdHelper adHelper = new AdHelper();

	@Override
	protected boolean isAdEnabled() {
		// A single static helper serves all instances. Ads are checked with the "none" key.
		boolean result = adHelper.isEnabled(this, "none");
		return result;
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	protected boolean isHomeActivity() {
		return true;
	}
	
	@Override
	public void onDestroy() {
		// Stops the blink runnable so it no longer fires against views after destruction.
		if (titleBlinker != null) titleBlinker.stop();
		super.onDestroy();
	}
	
	// Context menu item ids
	private static class ContextMenuOptions {
		/**
		 * Ids 11 to 19 are used both when adding items and in onContextItemSelected, so each must
		 * stay distinct.
		 */
		private static final int PLAY = 15;
		private static final int PAUSE = 16;
		private static final int STOP = 17;
		private static final int STREAM = 14;
		private static final int DOWNLOAD_AND_PLAY = 11;
		private static final int DOWNLOAD_ONLY = 12;
		private static final int CANCEL_DOWNLOAD = 13;
		private static final int DELETE = 19;
		private static final int REWIND = 18;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate under the same key.
		outState.putInt("Track", trackIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	
	/**
	 * Responds to clicks made on the play button.
	 */
	final class PlayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {					
			// playMode is refreshed from preferences in every onStart.
			startPlayback(playMode);
			getString(R.string.Podcast_1604923894_3e9ddfafa0_activity_title);
		}
		
	}

	/**
	 * Responds to clicks made on the pause button.
	 */
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * Field initializers run before onCreate, so both listeners exist when onCreate and
	 * updatePlayPauseButtons attach them.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// The playlist is replaced only when the manager has one. A missing TRACK_INDEX extra,
			// read as -1, keeps the current display.
			setIntent(intent);
			Playlist newPlaylist = Podcast_1604923894_3e9ddfafa0_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// The references are kept so updateMenuItems and onPrepareOptionsMenu can change
		// visibility later without searching the menu.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (showShareItem) {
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
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentTrackItem != null) {
			// Recomputed each time the menu is prepared. With the service on this playlist at
			// index 4, the goto item shows while index 2 is on screen and hides at index 4 or at
			// -1.
			if (playlist != null && audioService != null) {
				boolean playlistActive = (playlist.isSamePlaylist(audioService.getPlaylist()));
				int currentTrack = playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible((playlistActive && currentTrack != -1 && currentTrack != trackIndex));
			}
			else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		
		// Uses the same rules as updateMenuItems, except that cancel also shows for queued files.
		// All three items hide when downloads are disabled or a service or playlist is missing.
		if (downloadEnabled && cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean canDownload = (item != null && item.isRemote() && !cacheService.isCached(uri)); 
			if (downloadItem != null)
				downloadItem.setVisible(canDownload && canDownload(uri));
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(uri));
			if (deleteItem != null)
				deleteItem.setVisible((item != null) && item.isDownloadable() && cacheService.isCached(getCurrentUri()));
		}
		else {
			if (downloadItem != null)
				downloadItem.setVisible(false);
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if (deleteItem != null)
				deleteItem.setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu);		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.delete:
				if (cacheService != null) {
					cacheService.delete(getCurrentUri());
				}
				else {
					Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(deleteIntent);
				}
				return true;
			case R.id.goto_current_track:
				{
					// Index -1 shows no_current_track, and no playlist shows error_no_playlist. A
					// valid index loads that track with no toast.
					int strId = R.string.no_current_track;
					if (playlist != null) {
						int currentTrack = playlist.getCurrentIndex();
						if (currentTrack != -1) {
							loadTrack(currentTrack);
							return true;
						}
					}
					else {
						strId = R.string.error_no_playlist;
					}
					Toast.makeText(this, strId, Toast.LENGTH_LONG).show(); 
				}
				return true;
			case R.id.download:
				if (cacheService != null) {
					cacheService.download(getCurrentUri(), false);
				}
				else {
					Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(downloadIntent);			
				}
				return true;
			case R.id.cancel_download:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUri());
				}
				return true;
			case R.id.stop:
				if (isPlaylistActive()) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			case R.id.rewind:
				if (isPlaylistActive()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem track = playlist.getCurrentItem();
						if (track != null) {
							cacheService.setPosition(track.uri, 0);			
						}
					}
					SeekBar bar = getSeekBar();
					if (bar != null && isPlayingCurrentTrack()) {
						bar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case R.id.preferences:
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			case R.id.share:
				{
					// Builds the title, then artist, album and date in parentheses separated by
					// commas, then a space and the item's uri. For example, artist and album only
					// give title (artist, album) followed by the uri.
					String tracks = "";
					String activityTitle = getTitle().toString();
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							String track = audioItem.title;
							String artist = audioItem.artist;
							String album = audioItem.album;
							String date = audioItem.date;
							boolean haveArtist = artist != null && artist.length() > 0;
							boolean haveAlbum = album != null && album.length() > 0;
							boolean haveDate = date != null && date.length() > 0;
							
							if (haveArtist || haveAlbum || haveDate) {
								track += " (";
								if (haveArtist) {
									track = track + artist;
									if (haveAlbum)
										track = track + ", " + album;
									if (haveDate) {
										Date dt = DateParser.parse(date);
										if (dt != null) {
											track = track + ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								else if (haveAlbum) {
									track = track + album;
									if (haveDate) {
										Date dt = DateParser.parse(date);
										if (dt != null) {
											track = track + ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);											
										}
									}
								}
								else if (haveDate) {
									Date dt = DateParser.parse(date);
									if (dt != null) {
										track = track + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								track += ")";
							}
							track = track + " ";
							track = track + audioItem.uri;
							tracks += track;
						}
						// With a playlist present, the share text replaces the screen title, even
						// when no item exists at trackIndex.
						activityTitle = tracks;
					}
					
					intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					String shareBody = getString(R.string.listening_to, activityTitle);
					intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
					startActivity(intent);				
				}
				return true;
			default:
				break;
		}
		
		return super.onOptionsItemSelected(item);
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
	public void onStart() {
		super.onStart();
		// The playlist comes from the manager when none is held. The track is loaded from
		// trackIndex, or from the intent's extra when it is -1.
		if (playlist == null) {
			playlist = Podcast_1604923894_3e9ddfafa0_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						loadTrack(index);
					}
				}
			}
		}
		// Read on every start so a preference change takes effect on returning to this screen.
		playMode = PodcastPreferences.getPlayerType(this);

		// The audio service is only bound here with player type 2. startPlaybackService starts it
		// when the user plays.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			// The cache service is both started and bound, so it keeps running apart from this
			// binding. When already bound, only the merge and file selection are repeated.
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheServiceConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
		}
		else if (cacheBound) {
			if (cacheService != null) {
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604923894_3e9ddfafa0_cache.dat");				
			}
		}
		
		// Registration happens only when the field is null. onStop nulls each field, so every
		// start registers exactly once.
		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				localBroadcastManager.registerReceiver(audioReceiver, audioFilter);
		}
		
		if (downloaderReceiver == null) {
			IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null)
				localBroadcastManager.registerReceiver(downloaderReceiver, downloaderFilter);
		}
		
		if (cacheReceiver == null) {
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
				localBroadcastManager.registerReceiver(cacheReceiver, cacheFilter);
		}
		// Usually runs before any service is connected and returns early. onServiceConnected calls
		// it again once the service arrives.
		setupSeekBar();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Called while cacheService still holds the reference, before it is unbound and cleared
		// below.
		AudioCacheService.release(this, cacheService);
		// Also unbinds when the bind was only requested, and clears both flags so the next onStart
		// binds again.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}
		
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}

		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// View references are dropped so later lookups find the current views.
		statusText = null;
		seekBar = null;
	}

	/** Handles status change broadcast messages from the audio service */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem audioItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// If this is the track being displayed, update the buttons
				boolean isCurrent = playerType == 2 && playlist != null && audioItem != null && 
						(playlist.getCurrentIndex() == trackIndex) && audioItem.isSameAs(playlist.getCurrentItem());
				if (isCurrent) {
					updatePlayPauseButtons(PlaybackState.valueOf(state) == PlaybackState.Playing);
					String uri;
					
					PlaybackState queueState = PlaybackState.valueOf(state);
					if (queueState ==PlaybackState.Playing) {
						setupSeekBar();
						startTitleBlink();

						uri = getCurrentUri();
						CacheStatus status = getCacheStatus(uri, CacheStatus.PLAYING);
						updateStatusText(status);
					}
					else if (queueState == PlaybackState.Paused) {
						stopTitleBlink();
						
						updateStatusText(CacheStatus.PAUSED);
					}
					else if (queueState == PlaybackState.Stopped) {
						resetSeekBar();
						startTitleBlink();
						
						uri = getCurrentUri();
						CacheStatus status = getCacheStatus(uri, CacheStatus.STOPPED);
						updateStatusText(status);
					}
					else if (queueState == PlaybackState.Preparing) {
						startTitleBlink();
						if (playlist != null) {
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null) {
								if (item.isRemote()) {
									if (cacheService == null || !cacheService.isCached(item.uri)) {
										setStatusMessage(getString(R.string.buffering));
									}
								}			
								
							}
						}
					}

					// The displayed track started playing
					if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
						// Playback has reached the displayed track, so the goto item may need
						// hiding.
						updateGotoMenuItem();
					}
				}
				else {
					// Any other track or player means this screen's track is idle: the bar resets,
					// the play button shows and blinking stops.
					resetSeekBar();
					
					// Not the same podcast playing
					updatePlayPauseButtons(false);
					startTitleBlink();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Only positions for the track on screen move the bar. The same position is stored
				// in the cache so it survives leaving the screen.
				if (isCurrentTrack(uri)) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					SeekBar bar = getSeekBar();
					if (bar != null) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
					}
					if (cacheService != null) {
						cacheService.setPosition(uri, seekPosition);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				
				// Follows the service to its new index only while it uses this playlist and the
				// index differs from the one shown.
				if (index != trackIndex && isPlaylistActive()) {
					loadTrack(index);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Errors are shown only while the service is bound.
				if (audioService != null) {
					updateStatusText(CacheStatus.ERROR);
				}
			}
		}
	}

	/** Handles file downloader broadcast messages */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {				
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					String uri = getCurrentUri();
					if (fromUri.equals(uri)) {
						long bytesReceived = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
						long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);
						// With a known total, text and bar both update. For example, 5000000 of
						// 20000000 bytes shows the bar at a quarter, and the bar hides once
						// progress reaches the total. A total of 0 shows only the bytes received.
						if (totalBytes > 0) {
							String progressText = FormatUtils.formatByteRange(context, bytesReceived, totalBytes,
									context.getString(R.string.downloading_x_of_y_bytesize));
							setStatusMessage(progressText);
							int progress = FormatUtils.toIntExact(bytesReceived);
							int total = FormatUtils.toIntExact(totalBytes);
							if (downloadProgress == null)
								downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
							if (downloadProgress != null) {
								downloadProgress.setMax(total);
								downloadProgress.setProgress(progress);
								downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
							}
						}
						else {
							String progressText = FormatUtils.formatByteSize(context, bytesReceived, context.getString(R.string.downloading_x_bytesize));							
							setStatusMessage(progressText);
						}
						// Refreshed on each progress broadcast so the download and cancel items
						// follow the cache status.
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					String uri = getCurrentUri();
					if (fromUri.equals(uri)) {
						updateStatusText(CacheStatus.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					String uri = getCurrentUri();
					if (fromUri.equals(uri)) {
						String errorMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMsg != null && errorMsg.length() > 0) {
							String progressMsg = context.getString(R.string.error_message, errorMsg);
							setStatusMessage(progressMsg);
						}
						else {
							updateStatusText(CacheStatus.ERROR);
						}
						hideDownloadProgress();
						updateMenuItems();
					}
				}				
			}
		}
	}
	
	/** Handles local cache broadcast messages */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null) {
					// Only the two cache files this screen uses trigger a menu refresh.
					if (filename.equals("audio_cache.dat")
							|| filename.equals("Podcast_1604923894_3e9ddfafa0_cache.dat")) {
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					String uri = getCurrentUri();
					if (fromUri.equals(uri)) {
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					String uri = getCurrentUri();
					if (fromUri.equals(uri)) {
						// The progress bar is hidden and DOWNLOADED is shown for both a finished
						// download and a file that was already cached.
						hideDownloadProgress();
						updateMenuItems();
						updateStatusText(CacheStatus.DOWNLOADED);
						
						// Store the downloaded status, along with the play position if there is one
						if (fromUri != null && cacheService != null && playlist != null) {
							// -1 means no audio service on this track. Any position the service
							// reports is stored together with DOWNLOADED.
							int progress = -1;
							// The service position is used whenever the playlist and index match,
							// paused as well as playing.
							if (isPlayingCurrentTrack()) {
								progress = audioService.getPosition();
							}
							if (progress != -1) {
								cacheService.setPositionAndStatus(fromUri, progress, CacheStatus.DOWNLOADED);
							}
							else {
								cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}			
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					String uri = getCurrentUri();
					if (fromUri.equals(uri)) {
						setStatusMessage(context.getString(R.string.status_deleted));
						// Wait for a period and update the status message
						if (handler != null) {
							// After 4500 ms the deleted message gives way to the service's playing
							// or paused state, or else to the cache status for the track on
							// screen.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (audioService != null) {
										if (audioService.isPlaying()) {
											updateStatusText(CacheStatus.PLAYING);
										}
										else if (audioService.isPaused()) {
											updateStatusText(CacheStatus.PAUSED);
										}
										else if (cacheService != null) {
											updateStatusText(cacheService.getStatus(getCurrentUri()));										
										}
									}
									else if (cacheService != null) {
										updateStatusText(cacheService.getStatus(getCurrentUri()));										
									}
									updateMenuItems();
								}
							}, 4500L);
						}
						// The outer activity is named because this code runs inside the receiver,
						// where plain this is the receiver.
						Toast.makeText(Podcast_1604923894_3e9ddfafa0_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					String uri = getCurrentUri();
					if (fromUri.equals(uri)) {
						updateStatusText(CacheStatus.CANCELLED);
						updateMenuItems();
					}
				}			
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					String uri = getCurrentUri();
					if (fromUri.equals(uri)) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						}
						else {
							updateStatusText(CacheStatus.ERROR);
						}
						updateMenuItems();
					}
				}			
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// Status changes carry the file under FILE, not FROM_URI. STATUS must name a
				// CacheStatus, since valueOf throws on an unknown name.
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (fromUri != null && fromUri.length() > 0) {
					String uri = getCurrentUri();
					if (fromUri.equals(uri)) {
						String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (statusName != null) {
							CacheStatus status = CacheStatus.valueOf(statusName);
							updateStatusText(status);
							updateMenuItems();
						}
					}
				}			
			}
		}
	}

	/**
	 * Applies the theme colors.
	 * @param titleBarColor the background color of the header and controls (-1 leaves it unchanged)
	 * @param titleTextColor the color of the controls and texts (-1 indicates it should be taken from the theme)
	 */
	@Override
	protected void applyColors(int titleBarColor, int titleTextColor) {
		if (titleBarColor != -1) {
			// The color is kept and applied as the background of both the controls and the episode
			// header. Text colors then go through applyTheme.
			headerColor = titleBarColor;
			LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(headerColor);
			}
			LinearLayout episodeHeader = (LinearLayout)findViewById(R.id.episode_header);
			if (episodeHeader != null) {
				episodeHeader.setBackgroundColor(headerColor);
			}
		}
		applyTheme(titleTextColor);
	}	

	private void applyTheme(int textColor) {
		if (textColor == -1) {
			// A theme id of 0 means the attribute is not set, so the earlier textColor is kept.
			int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				this.textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));				
			}
		}
		else {
			this.textColor = textColor;
		}
		ImageView playElement = (ImageView)findViewById(R.id.play);
		// SRC_IN replaces the icon's color with textColor wherever the icon has pixels.
		if (playElement != null)
			playElement.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);			
		ImageView pauseElement = (ImageView)findViewById(R.id.pause);
		if (pauseElement != null)
			pauseElement.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);			
		TextView currentTimeTextLabel = (TextView)findViewById(R.id.time_current);
		if (currentTimeTextLabel != null)
			currentTimeTextLabel.setTextColor(this.textColor);
		TextView statusTextLabel = (TextView)findViewById(R.id.status_text);
		if (statusTextLabel != null)
			statusTextLabel.setTextColor(this.textColor);
		TextView totalTimeTextLabel = (TextView)findViewById(R.id.time_total);
		if (totalTimeTextLabel != null)
			totalTimeTextLabel.setTextColor(this.textColor);
		TextView trackTextLabel = (TextView)findViewById(R.id.track_text);
		if (trackTextLabel != null)
			trackTextLabel.setTextColor(this.textColor);
		TextView dateTextLabel = (TextView)findViewById(R.id.date_text);
		if (dateTextLabel != null)
			dateTextLabel.setTextColor(this.textColor);
	}
	
	@Override
	public String[] getActivityClasses() {
		// The list of activity classes comes from the activity_000_classes string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public void loadAds() {
		super.loadAds();
		// The banner is loaded again into contentAdLayout after the base class has run its own ad
		// loading.
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	@Override
	protected String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.Podcast_1604923894_3e9ddfafa0_activity_title);
	}
}
