/*
 * Runs an Android screen that shows one podcast episode from a playlist and controls its playback
 * and offline caching. It binds to two services, an audio player and a download cache. Each is
 * held in a field that stays null until its connection callback runs and is cleared again in
 * onStop, so nearly every UI method checks for an absent service. Buttons and menus send intents
 * to the services or call them directly. The services answer with local broadcasts, and three
 * receivers turn those into seek bar, status text, button and menu updates, many of them only
 * after matching a file URI against the item at trackIndex. onStart binds the services and
 * registers the receivers, and onStop undoes both.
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
 * Every lookup of the shown item goes through playlist.getItem(trackIndex), so changing either
 * field changes what the status text, menus and seek bar refer to.
 */
public class Podcast_1604924197_c6f3c279d1_Episode extends MivorioActivity {
	// ------------------------------------------------------------
	// Properties
	// ------------------------------------------------------------
	
	int activityId = -1;
	/**
	 * May be the very object the audio service holds, because onServiceConnected swaps in the
	 * service's playlist when isSamePlaylist matches; index changes the service makes are then
	 * visible here.
	 */
	private Playlist playlist;
	/**
	 * Index of the episode on screen, -1 while none is shown; showTrack sets it only after the
	 * item is found, and onCreate can set it from the saved "Track" value.
	 */
	private int trackIndex = -1;
	/**
	 * Read in onCreateOptionsMenu: true keeps the share item as an always-shown action, false
	 * removes it from the menu.
	 */
	private boolean shareEnabled = true;
	/**
	 * Static, so one value for all instances; false hides the download, cancel and delete options
	 * items and leaves out the download context entries.
	 */
	static private boolean downloadsEnabled = true;
	
	/**
	 * Shared helper that isAdEnabled asks for its decision.
	 */
	private static MivorioActivity.AdHelper accessChecker = new MivorioActivity.AdHelper();
	
	
	/**
	 * Starts as STREAM and is replaced from PodcastPreferences in onStart; startPlayback uses it
	 * to choose between streaming and downloading an uncached remote item.
	 */
	private PlayerType playerType = PlayerType.STREAM;	
    /**
     * serviceBound becomes true only after onServiceConnected gets a live service; bindRequested
     * is set before bindService, so onStart and startPlaybackService do not bind a second time
     * while the connection is still pending.
     */
    private boolean serviceBound;
    private boolean bindRequested;
    private AudioService audioService;
    /**
     * Each receiver field is non-null exactly while its receiver is registered: onStart creates
     * and registers it, and onStop unregisters it and clears the field.
     */
    private FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Same flag pairing as the audio service, for the cache service; onStop clears both flags only
     * when cacheServiceBound is true.
     */
    private boolean cacheServiceBound;
    private boolean cacheBindRequested;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver; 
    private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Obtained in onCreate; all three receivers register with it, so they only hear broadcasts
	 * sent inside this app process.
	 */
	private LocalBroadcastManager localBroadcastManager;
    
	/**
	 * Filled by onCreateOptionsMenu and null until the menu exists; the update methods skip any
	 * item that is null.
	 */
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * These views are found with findViewById on first use; onStop clears statusText and seekBar
	 * so they are looked up again after the next start.
	 */
	private ProgressBar downloadProgress;
    private SeekBar seekBar;
    /**
     * Flipped on every blink tick; its value decides the visibility applied on that tick.
     */
    private boolean blinkVisible;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Bound to the looper of the thread that builds the activity; it posts the delayed status
     * restore after a delete.
     */
    private final Handler handler = new Handler();
    /**
     * Last header color given to applyColors that was not -1.
     */
    private int headerColor;
    private int themeColor = -536870913;
    
    /**
     * Single shared instances, so updatePlayPauseButtons can swap the button container's click
     * handler between play and pause.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    
   
    // ------------------------------------------------------------
    // Controller code start
    // ------------------------------------------------------------
    
    private static void addMenuItem(ContextMenu menu, int id, int titleId) {
    	// Adds the item only when its id is not yet in the menu, so each context action shows at
    	// most once.
    	if (menu.findItem(id) == null)
    		menu.add(Menu.NONE, id, Menu.NONE, titleId);
    }
    
	/**
	 * Runs when the audio service bind completes. It takes the service out of the binder,
	 * refreshes the player UI, and reconciles the activity's playlist with the service's so both
	 * agree on what is playing.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service comes wrapped in a WeakBinder; if the reference no longer yields a
			// service, nothing is marked bound and no UI update happens.
			audioService = (AudioService)((WeakBinder)service).reference.get();
			if (audioService == null) return;
			
			serviceBound = true;			
    		// setupPlayer reads audioService, which is why it runs only after the assignment
    		// above.
    		setupPlayer();
			
			if (playlist != null) {
				// Synchronize playlist with service
				Playlist servicePlaylist = audioService.getPlaylist();
				// The service holds nothing, so it takes this activity's playlist.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					// Load service with existing playlist
					audioService.setPlaylist(playlist);
					// 2 is the player type that the no-playlist branch below and the STATE_CHANGED
					// handler test for, so tagging the service with it lets those checks recognise
					// this playlist later.
					audioService.playerType = 2;
				} else {
					// For the same playlist, the service's instance is adopted, so later index and
					// state reads come from the object the service updates. A different playlist
					// replaces the service's only when the service is not preparing, playing or
					// paused, so audio in those states keeps running.
					boolean same = playlist.isSamePlaylist(servicePlaylist);
					if (same) {
						// Update our playlist to match service
						playlist = servicePlaylist;
					} else if (servicePlaylist.state != PlaybackState.Preparing &&
						servicePlaylist.state != PlaybackState.Playing &&
						servicePlaylist.state != PlaybackState.Paused)
					{
						// Load service with new playlist
						audioService.setPlaylist(playlist);	
						audioService.playerType = 2;
					}
				}

				// Make sure option menu is up to date
				supportInvalidateOptionsMenu();
				
				// Service is paused on this track
				if (audioService != null &&
					playlist.getCurrentIndex() == trackIndex &&
					audioService.state == PlaybackState.Paused)
				{
					// When the service is paused on the item this screen shows, the position no
					// longer moves, so blinking stops; isSameAs guards against a matching index
					// that points at a different item.
					AudioItem topItem = playlist.getCurrentItem();
					if (topItem != null) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (topItem.isSameAs(currentItem))
							stopBlinking();
					}
				}
			} else {
				// Get playlist from service, if any
				Playlist servicePlaylist = audioService.getPlaylist();
				// With no playlist yet, the service's playlist is reused only when it was set with
				// player type 2 and names this activity's class, either exactly or by containing
				// activityName; its current track is then shown.
				if (servicePlaylist != null && servicePlaylist.size() > 0 &&
					audioService.getPlayerType() == 2)
				{
					// Make sure there's a reference to this same activity in the playlist
					String className = getClass().getName();
					if (className.equals(servicePlaylist.activityClassName) ||
						className.contains(servicePlaylist.activityName))
					{
						// Use playlist from service
						playlist = servicePlaylist;
						// This local shadows the field; showTrack assigns the field itself once
						// the item is found.
						int trackIndex = playlist.getCurrentIndex();
						showTrack(trackIndex);
					}
				}
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Called when the service is lost unexpectedly. bindRequested stays true, so onStart
			// does not rebind, while onStop still unbinds.
			serviceBound = false;
			audioService = null;
		}
	};
    
	
	/**
	 * Starts the service so it keeps running apart from this binding, then binds only if no
	 * connection exists. When the service is already bound the connection callback will not fire
	 * again, so setupPlayer is called directly instead.
	 */
	private void startPlaybackService(Intent intent) {
		startService(intent);
		if (serviceBound == false) {
			// Bind to service so we can update activity UI
			bindRequested = true;
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		} else {
			// Make sure player is setup properly
			setupPlayer();
		}
	}

	
    /**
     * Plays the shown track. A local file or asset plays at once. A remote, non-live item plays
     * from the cache if cached; otherwise it streams or downloads depending on playerType.
     * Anything else returns without a message. Each play path sends a PLAY intent with the track
     * index, player type 2 and the seek bar position as the start point, and records that position
     * in the cache when one is bound.
     */
    private void startPlayback(PlayerType playerType) {
    	if (playlist == null) return;
    	// Guards every later getItem(trackIndex), so -1 or an index past the end stops here.
    	if (playlist.isValidIndex(trackIndex) == false) return;
    	
    	// If playlist changed, make sure audio service gets updated
    	if (audioService != null) {
			// Pushes this playlist to a bound service even if the service holds another one,
			// unlike onServiceConnected, which leaves an active playlist alone; autoplay is
			// switched on.
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
    		audioService.setAutoPlay(true);
    	}
    	
		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) return;
		
		if (!item.isLocalFile() && !item.isAsset()) {
			// Live streams, and items that are neither local, asset nor remote, return here
			// without any message.
			if (item.isLiveStream() || !item.isRemote()) return;
			
			// Must play or download from web
			if (audioCacheService != null) {
				// For a cached copy, the status reads STREAMING only when the service is already
				// streaming this same file; otherwise it reads PLAYING.
				if (audioCacheService.isCached(item.uri)) {
					// Play cached file
					Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					// The seek bar holds milliseconds, so a bar at 65000 asks the service to start
					// at 1:05.
					int position = getSeekPosition();
					i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
					
					// Make sure cache remembers last play position
					audioCacheService.setPosition(item.uri, position);
					
					if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
						showCacheStatus(CacheStatus.STREAMING);
					} else {
						showCacheStatus(CacheStatus.PLAYING);
					}
					
					startPlaybackService(i);
				} else {
					// For an uncached item in STREAM mode, it plays from the network and shows
					// PLAYING only if the service is currently playing this file from local
					// storage.
					if (playerType == PlayerType.STREAM) {
						// Play by streaming
						Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
						int position = getSeekPosition();
						i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
						
						// Make sure cache remembers last play position
						audioCacheService.setPosition(item.uri, position);
						
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()) {
							showCacheStatus(CacheStatus.PLAYING);
						} else {
							showCacheStatus(CacheStatus.STREAMING);
						}
						
						startPlaybackService(i);
						
					} else  {
						// Play by downloading
						if (!isDownloadable(item.uri)) {
							// Already downloading or downloaded
							return;
						}
						
						// File name
						String fileName = item.uri;
						// In download mode the file is queued with the cache service and nothing
						// plays from here. The second argument is true, whereas the plain Download
						// actions pass false. A file that is already queued, downloading,
						// downloaded or playing was stopped by the isDownloadable check above.
						if (fileName == null || fileName.length() == 0) return;
						
						// Without external storage a toast explains the problem and no download is
						// attempted.
						if (StorageUtils.isStorageAvailable() == false) {
							Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							return;
						}
						
						// Make sure cache can remember last play position
						audioCacheService.setPosition(item.uri, getSeekPosition());
						
						// A false return from download is reported with a toast; the position
						// saved just above is kept.
						if (audioCacheService.download(fileName, true) == false) {
							Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			else Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
		} else {
			// Play from local file
			Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			// Local files and assets need no cache, so on this path the cache service is optional.
			i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int position = getSeekPosition();
			i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
			
			// Make sure cache remembers last play position
			if (audioCacheService != null)
				audioCacheService.setPosition(item.uri, position);
			
			showCacheStatus(CacheStatus.PLAYING);
			
			startPlaybackService(i);
		}
    }
  
    
    /**
     * Shows free text, such as buffering, deleted or error messages, instead of a CacheStatus
     * label.
     */
    private void showStatusText(String text) {
    	if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
    	if (statusText != null)
    		statusText.setText(text);
    }
    
    
    /**
     * Looks the view up again when onStop has cleared it; statuses other than STOPPED and READY
     * show the label their enum constant supplies for this context.
     */
    private void showCacheStatus(CacheStatus cacheStatus) {
    	if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
    	if (statusText != null) {
    		// Stopped and ready states show no status text
    		if (cacheStatus == CacheStatus.STOPPED || cacheStatus == CacheStatus.READY)
    			statusText.setText("");
    		else
    			statusText.setText(cacheStatus.getLabel(this));
    	}
    }
    
    
    /**
     * Returns 0 when the seek bar cannot be found, so playback is then requested from position 0.
     */
    private int getSeekPosition() {
    	SeekBar seekBar = getSeekBar();
    	if (seekBar != null)
    		return seekBar.getProgress();
    	return 0;
    }
    
    
    /**
     * Reads the state from the bound service and mirrors it; showPlaybackState does the same for a
     * state that arrives by broadcast. Playing and Stopped show the cache's status when it has
     * one, else PLAYING or STOPPED. Paused shows PAUSED and stops the blinking. Preparing blinks
     * and shows buffering only for a remote item that is not yet cached.
     */
    private void updatePlaybackUi() {
		if (audioService == null) return;
		
		// Does nothing without a bound service, so calls from showTrack before binding leave the
		// restored position and status in place.
		updatePlayPauseButtons(audioService.isPlaying());
		
		PlaybackState playbackState = audioService.getState();
		if (playbackState == PlaybackState.Playing) {
			setupPlayer();
			startBlinking();
			showCacheStatus(resolveCacheStatus(getCurrentFileUri(), CacheStatus.PLAYING));
		} else if (playbackState == PlaybackState.Paused) {
			stopBlinking();
			showCacheStatus(CacheStatus.PAUSED);
		} else if (playbackState == PlaybackState.Stopped) {
			resetSeekBar();
			startBlinking();
			showCacheStatus(resolveCacheStatus(getCurrentFileUri(), CacheStatus.STOPPED));
		} else if (playbackState == PlaybackState.Preparing) {
			startBlinking();
			
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isRemote())
					if (audioCacheService == null || audioCacheService.isCached(item.uri) == false) {
						// Streaming, but not yet buffered
						showStatusText(getString(R.string.buffering));
					}
			}
		}
    }
    
    
    /**
     * The pause button shows only for Playing; every other state shows the play button.
     */
    private void showPlaybackState(PlaybackState playbackState) {
		updatePlayPauseButtons(playbackState == PlaybackState.Playing);
		
		if (playbackState == PlaybackState.Playing) {
			setupPlayer();
			startBlinking();
			showCacheStatus(resolveCacheStatus(getCurrentFileUri(), CacheStatus.PLAYING));
		} else if (playbackState == PlaybackState.Paused) {
			stopBlinking();
			showCacheStatus(CacheStatus.PAUSED);
		} else if (playbackState == PlaybackState.Stopped) {
			resetSeekBar();
			startBlinking();
			showCacheStatus(resolveCacheStatus(getCurrentFileUri(), CacheStatus.STOPPED));
		} else if (playbackState == PlaybackState.Preparing) {
			startBlinking();
			
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isRemote())
					if (audioCacheService == null || audioCacheService.isCached(item.uri) == false) {
						// Streaming, but not yet buffered
						showStatusText(getString(R.string.buffering));
					}
			}
		}
    }
    

    /**
     * The cache's per-file status wins, and only NONE, which is also the result when no cache
     * service is bound, falls back to the default. For example, a downloaded file that is playing
     * shows DOWNLOADED, and a file the cache has no status for shows PLAYING.
     */
    private CacheStatus resolveCacheStatus(String fileName, CacheStatus defaultCacheStatus) {
    	CacheStatus status = CacheStatus.NONE;
    	if (audioCacheService != null)
    		status = audioCacheService.getStatus(fileName);
    	if (status == CacheStatus.NONE)
    		status = defaultCacheStatus;
    	return status;
    }
    
    
    /**
     * Polls the service once a second while it plays and copies its position into the seek bar and
     * clock, but only for the shown track. It reposts itself only while isPlaying is true, so
     * pausing or stopping ends the loop until setupPlayer starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar != null) {
				if (audioService != null && 
					(audioService.isPlaying() || audioService.isPaused()))
				{
					boolean inPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentTrack = inPlaylist && audioService.currentIndex == trackIndex;
					if (isCurrentTrack) {
						int position = audioService.getPosition();
						// A zero or negative position shows as 0:00.
						if (position > 0) {
							seekBar.setProgress(position);
							setCurrentTime(FormatUtils.formatMilliseconds(position));
						} else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
					if (audioService.isPlaying())
						seekBar.postDelayed(this, 1000);
				}
			}
		}
    };
	
    
    /**
     * Does nothing if the timer is absent; blinking stops only here, in the paused branches and in
     * onDestroy.
     */
    private void stopBlinking() {
    	if (blinkTimer != null) {
    		blinkTimer.stop();
    	}
	}
	
	
	/**
	 * Blinking runs while stopped, preparing or playing; the time text is made visible when it
	 * starts, and nothing happens without the time view.
	 */
	private void startBlinking() {
		if (blinkTimer != null) {
			if (currentTimeText != null) {
				blinkTimer.start();
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * BlinkTimer runs this task; each run shows or hides the current time according to
	 * blinkVisible and then flips it, so consecutive runs alternate.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeText != null) {
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	
	
	/**
	 * Used by the play button and, while the pause button is hidden, by the button container;
	 * plays with the preferred playerType.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startPlayback(playerType);
			getString(R.string.Podcast_1604924197_c6f3c279d1_activity_title);
		}
	}

	
	/**
	 * Pause handler; pausePlayback ignores it unless the service is on this track.
	 */
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pausePlayback();
		}
	}

	
	/**
	 * Zeroes the seek bar and clock without touching the position saved in the cache.
	 */
	private void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	
	/**
	 * Aligns the seek bar with the service and acts only when both exist. If the service is
	 * prepared and on this track, the maximum, position and total time come from it, and the
	 * once-a-second updater starts while it plays. Otherwise the bar shows the cache's saved
	 * position for the item. The seek bar is always found again and its listener reinstalled.
	 */
	private void setupPlayer() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			// This track counts as current when this playlist is the service's and the service's
			// index equals trackIndex; the same test recurs in progressUpdater, the seek listener
			// and pausePlayback.
			boolean inPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isCurrentTrack = inPlaylist && audioService.currentIndex == trackIndex;
			if (audioService.isPrepared() && isCurrentTrack) {
				// Service is playing current track, so make sure UI matches
				seekBar.setMax(audioService.getDuration());

				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				
				int duration = audioService.getDuration();
				if (duration > 0)
					setTotalTime(FormatUtils.formatMilliseconds(duration));
				else
					setTotalTime("0:00");

				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			} else {
				AudioItem item = null;
				if (playlist != null)
					item = playlist.getItem(trackIndex);
				if (audioCacheService != null && item != null) {
					// Show saved play position
					int savedPosition = audioCacheService.getPosition(item.uri);
					if (savedPosition > 0) {
						seekBar.setProgress(savedPosition);
						setCurrentTime(FormatUtils.formatMilliseconds(savedPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					// Without a cache service or an item, the bar is zeroed but the time text
					// keeps its old value.
					seekBar.setProgress(0);
				}
			}
			
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
		
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
		
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Only user drags act, so the updater's own setProgress calls do not seek the
					// service back to the position it just reported.
					if (fromUser) {
						// Service may have stopped playing
						if (audioService != null) {
							boolean inPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
							boolean isCurrentTrack = inPlaylist && audioService.currentIndex == trackIndex;
							// Seeks the service only when it is on this track; the clock and the
							// cached position still update, but only while a service is bound.
							if (isCurrentTrack)
								audioService.seekTo(progress);
							setCurrentTime(FormatUtils.formatMilliseconds(progress));
							// Make sure cache always knows last play position
							if (audioCacheService != null)
								audioCacheService.setPosition(getCurrentFileUri(), progress);
						}
					}
				}
			});

			// Equivalent to isPlaying and isCurrentTrack together, so the pause button shows only
			// while the service plays this very track.
			updatePlayPauseButtons(!audioService.isPlaying() || ! isCurrentTrack ? false : true);
		}
	}
	
	
    /**
     * Shows exactly one of play or pause and points the surrounding container's click at the
     * matching listener, so a tap anywhere on it pauses while playing and plays otherwise.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
    	if (playButton == null)
    		playButton = (ImageButton)findViewById(R.id.play);
    	if (pauseButton == null)
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	if (buttonsView == null)
    		buttonsView = findViewById(R.id.buttons);
    	
    	if (buttonsView != null)
     		buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
    	if (playButton != null)
    		playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    	if (pauseButton != null)
    		pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }
	
	
	/**
	 * Marks the file PAUSED in the cache before sending the PAUSE intent; without a bound service,
	 * or when the service is on another playlist or track, nothing happens.
	 */
	private void pausePlayback() {
		// Only pause when the service is playing this track
		if (audioService == null) return;
		boolean inPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		boolean currentTrackPlaying = inPlaylist && audioService.currentIndex == trackIndex;
		if (! currentTrackPlaying) return;

		if (audioCacheService != null) {
			String fileName = getCurrentFileUri();
			audioCacheService.setStatus(fileName, CacheStatus.PAUSED);
		}
		
		Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
		startService(i);
	}
	
	
	/**
	 * Lookup on first use; callers that go on to use the seekBar field rely on this call having
	 * filled it.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}
	
	
	/**
	 * The text is dropped when the layout has no current-time view.
	 */
	private void setCurrentTime(String time) {
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(time);
	}

	
	/**
	 * The text is dropped when the layout has no total-time view.
	 */
	private void setTotalTime(String time) {
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(time);
	}

	
	/**
	 * Returns NONE when no cache service is bound.
	 */
	private CacheStatus getCacheStatus(String fileName) {
    	if (audioCacheService != null)
    		return audioCacheService.getStatus(fileName);
    	else
    		return CacheStatus.NONE;
	}

	
	/**
	 * The bar stays visible while progress is below total: 400 of 1000 shows it, and 1000 of 1000
	 * hides it.
	 */
	private void showDownloadProgress(int progress, int total) {
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null) {
			downloadProgress.setMax(total);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
		}
	}

	
	private void hideDownloadProgress() {
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * -1 asks for the toolbar theme's text color; if that theme attribute resolves to 0,
	 * themeColor keeps its current value. The color tints the play and pause icons with SRC_IN,
	 * which keeps each icon's shape and replaces its color, and it sets the text color of the
	 * time, status, track and date views.
	 */
	private void applyColorTheme(int color) {
    	if (color == -1) {
    		int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
    		if (themeId != 0) {
    			Context style = ThemeUtils.getThemedContext(this, themeId);
    			themeColor = ThemeUtils.getTextColor(style);
    		}    		
    	} else {
    		themeColor = color;
    	}
    	
		ImageView playView = (ImageView)findViewById(R.id.play);
		if (playView != null)
			playView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		
		ImageView pauseView = (ImageView)findViewById(R.id.pause);
		if (pauseView != null)
			pauseView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		
    	TextView currentTime = (TextView)findViewById(R.id.time_current);
    	if (currentTime != null)
			currentTime.setTextColor(themeColor);
    	
    	TextView statusText = (TextView)findViewById(R.id.status_text);
    	if (statusText != null)
			statusText.setTextColor(themeColor);
    	
    	TextView totalTime = (TextView)findViewById(R.id.time_total);
    	if (totalTime != null)
			totalTime.setTextColor(themeColor);
    	
    	TextView trackText = (TextView)findViewById(R.id.track_text);
    	if (trackText != null)
			trackText.setTextColor(themeColor);

    	TextView dateText = (TextView)findViewById(R.id.date_text);
    	if (dateText != null)
    		dateText.setTextColor(themeColor);
	}
	
	
	/**
	 * A headerColor of -1 leaves both backgrounds and the stored headerColor unchanged; themeColor
	 * is passed on, where -1 selects the theme default.
	 */
	@Override
	protected final void applyColors(int headerColor, int themeColor) {
		// Apply header color to episode and control layouts
    	if (headerColor != -1) {
    		this.headerColor = headerColor;
    		
	    	LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
	    	if (controls != null)
	    		controls.setBackgroundColor(this.headerColor);
	    	
	    	LinearLayout header = (LinearLayout)findViewById(R.id.episode_header);
	    	if (header != null)
	    		header.setBackgroundColor(this.headerColor);
    	}
    	
    	// Apply color scheme
    	applyColorTheme(themeColor);
	}
	
	
    /**
     * Restores the saved play position: a positive value goes to the seek bar and clock, and
     * anything else resets them to 0:00; nothing happens without a cache service.
     */
    private void restoreDownloadProgress(String fileName) {
  		if (audioCacheService != null) {
			int savedPosition = audioCacheService.getPosition(fileName);
			if (savedPosition > 0 && getSeekBar() != null) {
				seekBar.setProgress(savedPosition);
				setCurrentTime(FormatUtils.formatMilliseconds(savedPosition));
			} else {
				resetSeekBar();
			}
		}
    }
	
    
    /**
     * Returns an empty string when there is no playlist or no item at trackIndex, so equals
     * comparisons with non-empty broadcast file names fail.
     */
    private String getCurrentFileUri() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) return item.uri;
		}
		return "";
    }
    
    
    /**
     * A file may be downloaded unless it is queued, downloading, downloaded or playing; with no
     * cache service bound the answer is false, which hides the download options.
     */
    private boolean isDownloadable(String fileName) {
    	if (audioCacheService == null) return false;
    	CacheStatus status = audioCacheService.getStatus(fileName);
    	boolean downloadable = 
			status != CacheStatus.QUEUED &&
			status != CacheStatus.DOWNLOADING &&
			status != CacheStatus.DOWNLOADED &&
			status != CacheStatus.PLAYING;
    	return downloadable;
    }
    
    
    /**
     * Only DOWNLOADING counts here, not QUEUED; false without a cache service.
     */
    private boolean isDownloading(String fileName) {
    	if (audioCacheService == null) return false;
    	CacheStatus status = audioCacheService.getStatus(fileName);
    	boolean downloading = status == CacheStatus.DOWNLOADING;
    	return downloading;
    }
    
    
    /**
     * Used where cancel should also be offered for a download still waiting in the queue.
     */
    private boolean isQueuedOrDownloading(String fileName) {
    	if (audioCacheService == null) return false;
    	CacheStatus status = audioCacheService.getStatus(fileName);
    	return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }
    
    
	/**
	 * True when the service runs this playlist at trackIndex; it does not check whether audio is
	 * actually playing.
	 */
	private boolean isCurrentTrackPlaying() {
		if (audioService == null) return false;

		boolean currentTrackPlaying = isPlaylistPlaying() && audioService.currentIndex == trackIndex;
		return currentTrackPlaying;
	}
	
	
	/**
	 * Compares against this playlist's own current index, which is the service's index when both
	 * share one object.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}
	
	
	/**
	 * Null or empty names never match, so broadcasts without a file leave this screen alone.
	 */
	private boolean isCurrentFile(String fileName) {
		if (fileName == null || fileName.length() == 0) return false;
		return fileName.equals(getCurrentFileUri());
	}
	
	
	/**
	 * True when a service is bound and its playlist is this one, whether or not audio is running.
	 */
	private boolean isPlaylistPlaying() {
		boolean inPlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		return inPlaylist;
	}
	
	
	/**
	 * Shows the go-to item when the service runs this playlist on a track other than the shown
	 * one; the menu is invalidated only on a change, so onPrepareOptionsMenu recomputes it.
	 */
	private void updateGoToTrackItem() {
		if (gotoCurrentTrackItem != null) {
			boolean wasVisible = gotoCurrentTrackItem.isVisible();
			boolean isVisible = 
				audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isCurrentTrack();
			if (wasVisible != isVisible) {
				gotoCurrentTrackItem.setVisible(isVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	
	/**
	 * Recomputes the visibility of download, cancel and delete, and invalidates the menu only when
	 * something changed. An item counts as streamed when it is remote and not cached. Here cancel
	 * shows only while DOWNLOADING, whereas onPrepareOptionsMenu also counts QUEUED. Delete needs
	 * a remote item that is already cached.
	 */
	private void updateMenuItems() {
		boolean menuChange = false;
		
		if (audioCacheService != null && playlist != null) {
			String fileName = getCurrentFileUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean streamedFile =
				(item != null && item.isRemote() && 
				audioCacheService.isCached(fileName) == false);
			if (downloadItem != null) {
				boolean wasVisible = downloadItem.isVisible();
				boolean isVisible = streamedFile && isDownloadable(fileName);
				if (wasVisible != isVisible) {
					downloadItem.setVisible(isVisible);
					menuChange = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean wasVisible = cancelDownloadItem.isVisible();
				boolean isVisible = streamedFile && isDownloading(fileName);
				if (wasVisible != isVisible) {
					cancelDownloadItem.setVisible(isVisible);
					menuChange = true;
				}
			}
			if (deleteItem != null) {
				boolean wasVisible = deleteItem.isVisible();
				boolean isVisible = (item != null && item.isRemote()) && audioCacheService.isCached(getCurrentFileUri());
				if (wasVisible != isVisible) {
					deleteItem.setVisible(isVisible);
					menuChange = true;
				}
			}
		} else {
			// Without a cache service or playlist, every download action is hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				menuChange = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				menuChange = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				menuChange = true;
			}
		}
		
		if (menuChange) supportInvalidateOptionsMenu();
	}
	
	
	/**
	 * Refreshes the screen for one episode: it sets trackIndex, fills title, list position, date
	 * and description, then refreshes cache status, progress bar, total time, saved position,
	 * menus and playback UI. An index with no item changes nothing, and trackIndex keeps its old
	 * value.
	 */
	private void showTrack(int index) {
		if (playlist == null) return;
		
		AudioItem item = playlist.getItem(index);
		if (item == null) return;
		
		trackIndex = index;
		
		String title = item.title;
		String description = item.description;
		String dateStr = "";
		
		// Dates that DateParser reads are shown relative to now at minute resolution in
		// abbreviated form; unreadable dates are shown as given.
		if(item.date != null && item.date.length() > 0){
			Date fixedDate = DateParser.parse(item.date);
			Date now = new Date();
			
			if(fixedDate != null){
				dateStr = DateUtils.getRelativeTimeSpanString(fixedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				dateStr = item.date;
			}
		}
		
		// Title heading
		TextView titleView = (TextView)findViewById(R.id.title_text);
		if (titleView != null) titleView.setText(title);

		// Track number
		TextView trackNumView = (TextView)findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null) {
			// Shown 1-based: index 0 in a five-item list passes 1 and 5 to the x_of_y string.
			String trackLine = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackNumView != null) {
				trackNumView.setText(trackLine);
				trackNumView.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackNumView != null) trackNumView.setVisibility(View.GONE);
		}
		
		// Date heading
		TextView dateView = (TextView)findViewById(R.id.date_text);
		if(dateStr != null && dateStr.length() > 0){
			if(dateView != null){
				dateView.setText(dateStr);
				dateView.setVisibility(View.VISIBLE);
			}	
		} else {
			if(dateView != null) dateView.setVisibility(View.GONE);
		}
		
		// Description heading
		TextView descHead = (TextView)findViewById(R.id.description_text);
		if (descHead != null) {
			// A null description falls back to the no_description string; an empty one is shown as
			// it is.
			if (description == null)
				description = getString(R.string.no_description);
			descHead.setText(description);
		}
		
		// Artist heading and text
		TextView artistHead = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView)findViewById(R.id.artist_text);
		String artist = "";
		// artist starts empty and nothing changes it, so the artist heading, line and text are
		// always hidden.
		if (artist.length() > 0) {
			if (artistHead != null) artistHead.setVisibility(View.VISIBLE);
			if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
			if (artistText != null) {
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHead != null) artistHead.setVisibility(View.GONE);
			if (artistLine != null) artistLine.setVisibility(View.GONE);
			if (artistText != null) artistText.setVisibility(View.GONE);
		}
		
    	// Show download status
    	refreshCacheStatus(item.uri);

    	// Hide download progress unless downloading
		if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING) {
			// The progress bar stays only while this file is DOWNLOADING, so moving to another
			// track hides a bar left over from a different file.
			hideDownloadProgress();  
		}
    	
    	// Set play time
		if (item.duration > 0) {
			// The seek bar counts milliseconds, so a duration of 90 gives a maximum of 90000; a
			// zero duration keeps the previous maximum.
			setTotalTime(FormatUtils.formatDuration(item.duration));
			if (getSeekBar() != null)
				seekBar.setMax(item.duration * 1000);
		}

    	// Restore play position
		restoreDownloadProgress(item.uri);

		// Show item on go to track menu
		updateGoToTrackItem();
    	
		// Show download UI
		updateMenuItems();
		
		// Runs last, so live service state overrides the saved position and cache status set
		// above.
		updatePlaybackUi();
		
		getString(R.string.Podcast_1604924197_c6f3c279d1_activity_title);
		new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, activityId)).append(")");
	}
	
	
	/**
	 * Without a bound cache service the status text is left unchanged.
	 */
	private void refreshCacheStatus(String fileName) {
		if (audioCacheService != null) {
	    	CacheStatus cacheStatus = audioCacheService.getStatus(fileName);
	    	showCacheStatus(cacheStatus);
		}
	}
	
	
	/**
	 * Stores a status for a file, adding the live position when the service is on this track.
	 */
	private void saveDownloadedState(String fileName, CacheStatus cacheStatus) {
		if (fileName != null && audioCacheService != null && playlist != null) {
			// -1 marks "position unknown" when no audio service is on this track. Then only the
			// status is stored, so the saved position is not overwritten.
			int position;
			if (isCurrentTrackPlaying())
				position = audioService.getPosition();
			else
				position = -1;
			
			// Keep the play position along with the status when it is known
			if (position != -1) {
				audioCacheService.setPositionAndStatus(fileName, position, cacheStatus);
				return;
			}
			audioCacheService.setStatus(fileName, cacheStatus);
		}
	}
	
	
	// ------------------------------------------------------------
	// Implementation of MivorioActivity base class methods
	// ------------------------------------------------------------

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}	

	
	@Override
	public final String[] getActivityClasses() {
		// The class names come from the activity_000_classes string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	
	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}
	
	
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604924197_c6f3c279d1_activity_title);
	}

	
	@Override
	protected final boolean isAdEnabled() {
		// The decision comes from the shared AdHelper, with "none" as its second argument.
		boolean allow = accessChecker.isEnabled(this, "none");
		return allow;
	}
	
	
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}


	@Override
	public final void loadAds() {
		// Runs the base loading and then places a banner in contentAdLayout; onCreate also loads
		// one there directly.
		super.loadAds();
		
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);  
		AdLoader.loadBanner(this, adLayout);
	}
	
	// ------------------------------------------------------------
	// General activity overrides
	// ------------------------------------------------------------
	
	@Override
	public void onBackPressed() {
		// Exit activity on back press
		finish();
		super.onBackPressed();
	}	
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the controls, wires the buttons, resolves the activity id and restores or reads
		// the track index; the services are bound in onStart, not here.
		super.onCreate(savedInstanceState);		

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		setActivityTitle(R.string.Podcast_1604924197_c6f3c279d1_activity_title);
		
		// Play/pause controls
		ViewStub playStub = (ViewStub)findViewById(R.id.music_controls);
		if (playStub != null) {
			// Replaces the stub with episode_controls; NO_ID keeps the inflated root's own id
			// instead of giving it the stub's inflated id.
			playStub.setLayoutResource(R.layout.episode_controls);
			playStub.setInflatedId(ViewStub.NO_ID);
			View view = playStub.inflate();
			if (view == null)
				playStub.setVisibility(View.GONE);
		}
		
        // Play/Pause button        
        if (playButton == null)
        	playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
        	playButton.setOnClickListener(playClickListener);
        	// A long press on play, pause or the container opens the menu built in
        	// onCreateContextMenu.
        	registerForContextMenu(playButton);
        }
        
        if (pauseButton == null)
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(pauseClickListener);
        	registerForContextMenu(pauseButton);
        }

        if (buttonsView == null)
        	buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null)
        	registerForContextMenu(buttonsView);

		// Resolved once from this podcast's class name; showTrack passes activityId to
		// ActivityUtils.getActivityTitle.
		if (activityId == -1)
			activityId = ActivityUtils.indexOfActivityClass(this
                , "com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1");		
		
		// Set current track
		if (savedInstanceState != null) {
			// getInt returns 0 when "Track" is absent, so a bundle without it selects the first
			// track.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1)
				showTrack(trackIndex);
		}
		
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				// The index is read first, then the playlist is reloaded from the manager, and
				// showTrack works on the reloaded list.
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				
		    	// Load playlist
				playlist = Podcast_1604924197_c6f3c279d1_PlaylistManager.getCurrentPlaylist();
		    	showTrack(index);
			}
		}
		
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);  
    	AdLoader.loadBanner(this, adLayout);
    	
 		// Route hardware volume buttons to play music
 		setVolumeControlStream(AudioManager.STREAM_MUSIC);
 		
 		// -1 uses the toolbar theme's text color for the icons and texts.
 		applyColorTheme(-1);
	}	

	
	/**
	 * Reuses this instance for a new intent. A playlist from the manager replaces the current one
	 * only if one exists, and the screen moves to TRACK_INDEX unless that extra is missing (-1).
	 * setIntent makes later getIntent calls, such as the one in onStart, see the new extras.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			// See if we got a new playlist
			Playlist loadedList = Podcast_1604924197_c6f3c279d1_PlaylistManager.getCurrentPlaylist();
			if (loadedList != null)
				playlist = loadedList;
			
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1)
				showTrack(index);
		}
	}

	
	/**
	 * Loads the playlist if needed and shows the remembered track, or the intent's track when none
	 * is remembered. It then reads the player preference, binds both services, registers the three
	 * receivers and aligns the controls. Binding completes asynchronously, so the setupPlayer call
	 * here may find no service, and the connection callbacks repeat the UI work.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (playlist == null) {
	    	playlist = Podcast_1604924197_c6f3c279d1_PlaylistManager.getCurrentPlaylist();
		}
		
		if (playlist != null) {
        	int index;
        	if (trackIndex != -1) {
        		index = trackIndex;
            	showTrack(index);
        	} else {
        		Intent intent = getIntent();
        		if (intent != null) {
	    			index = intent.getIntExtra("TRACK_INDEX", -1);
	    			if (index != -1)
	    				showTrack(index);
        		}
        	}
		}

		playerType = PodcastPreferences.getPlayerType(this);
		
		// Bind to player service if not already bound
		if (serviceBound == false && bindRequested == false) {
			// Bound with a START action and player type 2 but not started here; the service is
			// started later by startService calls such as in startPlaybackService.
			bindRequested = true;        
	        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
	        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
	        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Bind to cache service if not already bound
		if (cacheServiceBound == false && cacheBindRequested == false) {
			cacheBindRequested = true;
	        Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
	        // The cache service is both started and bound; BIND_IMPORTANT asks the system to treat
	        // it as important to this activity.
	        startService(intent);
	        bindService(intent, audioCacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);		
		} else if (cacheServiceBound != false) {
			if (audioCacheService != null) {
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604924197_c6f3c279d1_cache.dat");
			}
		}

		// Register for service broadcasts
		if (audioServiceReceiver == null) {
			// Player broadcasts handled by AudioServiceReceiver; NOW_PLAYING_TEXT_CHANGED is
			// registered but does nothing there.
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
		}
		
		// DOWNLOADED is registered, but FileDownloaderReceiver has no branch for it; completion is
		// shown through the cache service's own DOWNLOADED broadcast.
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null)
				localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
		}
		
		// Cache broadcasts handled by AudioCacheServiceReceiver.
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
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
				localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
		}
		
		// Adjust controls based on player service state
		setupPlayer();		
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "Track" and read back in onCreate.
		outState.putInt("Track", trackIndex);		
	}
	

	@Override
	public void onStop() {
		super.onStop();
		
		// This activity is no longer using the service
		AudioCacheService.release(this, audioCacheService);
		
		if (serviceBound || bindRequested) {
			// Unbinds even while the bind is still pending, since bindRequested alone is enough;
			// all audio flags are reset so onStart binds afresh.
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
			audioService = null;
		}
		if (cacheServiceBound) {
			unbindService(audioCacheServiceConnection);
			cacheServiceBound = false;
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

		statusText = null;
		seekBar = null;
	}
	
	
	@Override
	public void onDestroy() {
		// Stops the blink timer before teardown so its task stops changing the time view.
		stopBlinking();
		super.onDestroy();
	}

	
	/**
	 * Builds the actions for the shown track. A remote uncached item gets download choices when
	 * allowed, cancel while queued or downloading, stream unless it is already streaming,
	 * downloading, downloaded, playing or paused, and pause and stop when the service is on this
	 * track. Rewind appears once the seek bar is past 0, and delete appears when the file is
	 * cached. Without a cache service or playlist, only the header is set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) return;
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if (audioCacheService == null || playlist == null) return;
		AudioItem item = playlist.getItem(trackIndex);

		if (item != null && item.isRemote() && !audioCacheService.isCached(getCurrentFileUri())) {
			if (downloadsEnabled && isDownloadable(getCurrentFileUri())) {
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}
			if (isQueuedOrDownloading(getCurrentFileUri()))
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			
			CacheStatus cacheStatus = getCacheStatus(getCurrentFileUri());
			if (cacheStatus != CacheStatus.STREAMING && cacheStatus != CacheStatus.DOWNLOADING &&
				cacheStatus != CacheStatus.DOWNLOADED && cacheStatus != CacheStatus.PLAYING && cacheStatus != CacheStatus.PAUSED)
			{
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}

			if (isCurrentTrackPlaying() && audioService.isPlaying()) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			
			if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		} else if (audioService == null) {
			// Local file, or already in cache, so no download option
			if (! isCurrentTrackPlaying() || !audioService.isPlaying())
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
		} else {
			// With no service bound, the branch above always adds Play, because
			// isCurrentTrackPlaying returns false without a service; here Play, Pause and Stop
			// follow whether the service plays or pauses this track.
			if (! isCurrentTrackPlaying() || !audioService.isPlaying())
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
			if (isCurrentTrackPlaying() && audioService.isPlaying())
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
		}
		
		// Uses the seekBar field directly, so while onStop has left it null, rewind is not
		// offered.
		if (seekBar != null && seekBar.getProgress() > 0) {
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}
		
		// Delete is offered for any cached file, remote or not.
		if (audioCacheService.isCached(getCurrentFileUri())) {
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}
	

	/**
	 * Ids 11 to 19 match the items added in onCreateContextMenu. Download requests go to the bound
	 * cache service, or to an intent that starts it when it is unbound. Cases that break reach the
	 * shared return true at the end.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 11:
				{
					// Download and play
					if (playlist == null) return true;
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem == null) return true;
					
					// Pending intent handed to the cache service for playback after download
					int requestCode = RequestCodes.next();
					PendingIntent pendingIntent = Podcast_1604924197_c6f3c279d1.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
				 	if (audioCacheService != null) {
						// Download and play
				    	audioCacheService.download(getCurrentFileUri(), false, true, pendingIntent);
				 	} else {
						Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
						startService(intent);
				 	}
				}
				break;

			case 12:
				// Download
			 	if (audioCacheService != null) {
			    	audioCacheService.download(getCurrentFileUri(), false);
			 	} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
			 	}
				return true;
				
			case 13:
				// Cancel download
			 	if (audioCacheService != null)
			    	audioCacheService.cancelDownload(getCurrentFileUri());
				return true;
					
			case 14:
				// Stream ignores the preference and always streams.
				startPlayback(PlayerType.STREAM);
				break;
				
			case 15:
				startPlayback(playerType);
				break;
				
			case 16:
				if (isCurrentTrackPlaying()) pausePlayback();
				return true;
				
			case 17:
				// Stop is sent only when the service runs this playlist, whichever track it is on.
				if (isPlaylistPlaying()) {
					Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(i);					
				}
				return true;
				
			case 18:
				if (isPlaylistPlaying()) {
					// Rewind sets the service to 0 and saves 0 for the service's current item in
					// the cache; it zeroes the seek bar only when that item is the one shown.
					audioService.seekTo(0);

					if (audioCacheService != null && playlist != null) {
						AudioItem current = playlist.getCurrentItem();
						if (current != null)
							audioCacheService.setPosition(current.uri, 0);
					}
					
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
				
			case 19:
				// Delete file
				if (audioCacheService != null)
					audioCacheService.delete(getCurrentFileUri());
				else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
					startService(intent);
				}
				return true;
				
			default:
				return super.onContextItemSelected(item);
		}
		getString(R.string.Podcast_1604924197_c6f3c279d1_activity_title);		
		return true;
	}
	
	
	/**
	 * Stores the items that the update methods toggle; onPrepareOptionsMenu then sets their
	 * visibility each time the menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// Returns the base class's createOptionsMenu result.
		return super.createOptionsMenu(menuInflater, menu);
	}


	/**
	 * Actions that return true finish inside the switch; preferences and share break out to a
	 * single startActivity with the intent they built.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {

			case R.id.delete:
				// Delete file
				if (audioCacheService != null)
					audioCacheService.delete(getCurrentFileUri());
				else {
					Intent intent2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
					startService(intent2);
				}
		        return true;

		 	case R.id.download:
		 		// Download file
			 	if (audioCacheService != null)
			    	audioCacheService.download(getCurrentFileUri(), false);
			 	else {
					Intent intent2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
					intent2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent2);
			 	}
				return true;
				
			case R.id.cancel_download:
				// Cancel download
			 	if (audioCacheService != null)
			    	audioCacheService.cancelDownload(getCurrentFileUri());
				return true;
				
			case R.id.goto_current_track:
				if (playlist != null) {
					// -1 means the playlist has no current track, which a toast reports.
					int currentTrackIndex = playlist.getCurrentIndex();
					if (currentTrackIndex != -1) {
						// Show current track
				    	showTrack(currentTrackIndex);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return true;

			case R.id.preferences:
		        intent = new Intent(this, PodcastPreferences.class);
		        break;
		        
			case R.id.rewind:
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);
					
					if (audioCacheService != null && playlist != null) {
						AudioItem item2 = playlist.getCurrentItem();
						if (item2 != null)
							audioCacheService.setPosition(item2.uri, 0);
					}
					
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
	        
			// Builds "title (artist, album, date) uri" from whichever parts exist, for example "T
			// (A, <date>) uri" for artist A, no album and a readable date; unreadable dates are
			// left out. Without a playlist the activity title is shared instead, and the result is
			// wrapped in the listening_to string.
			case R.id.share:
	        {
				String trackText = "";
				String title = getTitle().toString();

				if (playlist != null) {
					AudioItem item2 = playlist.getItem(trackIndex);
					if (item2 != null) {
						trackText = item2.title;
						String artistText = item2.artist;
						String album = item2.album;

						String date = item2.date;
						boolean isArtist = artistText != null && artistText.length() > 0;
						boolean isAlbum = album != null && album.length() > 0;
						boolean isDate = date != null && date.length() > 0;
						if (isArtist || isAlbum || isDate) {
							trackText += " (";
							if (isArtist) {
								trackText += artistText;
								if (isAlbum) trackText += ", " + album;
								if (isDate) {
									Date date2 = DateParser.parse(date);
									if (date2 != null) trackText += ", " + DateUtils.formatDateTime(this, date2.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							} else if (isAlbum) {
								trackText += album;
								if (isDate) {
									Date date2 = DateParser.parse(date);
									if (date2 != null) trackText += ", " + DateUtils.formatDateTime(this, date2.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							} else if (isDate) {
								Date date2 = DateParser.parse(date);
								if (date2 != null) trackText += DateUtils.formatDateTime(this, date2.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							} 
							trackText += ")";
						}
						trackText += " ";
						trackText += item2.uri;
					}
					title = trackText;
				}

		        intent = new Intent(Intent.ACTION_SEND);
		        intent.setType("text/plain");
		        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
		        break;
	        }

			case R.id.stop:
				if (isPlaylistPlaying()) {
					Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(i);
				}
				return true;
		        
			default:
				return super.onOptionsItemSelected(item);
		}
    	startActivity(intent);
    	return true;
	}
	
	
	/**
	 * Recomputed each time the menu is shown. The go-to item needs this playlist to be the
	 * service's (randomized), with a current index that is neither -1 nor the shown track.
	 * Download actions first follow downloadsEnabled, then the same streamed-file rules as
	 * updateMenuItems, except that cancel also shows while QUEUED.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentTrackItem != null) {
			if (playlist == null || audioService == null) {
				gotoCurrentTrackItem.setVisible(false);
			} else {
				boolean randomized = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible(randomized && currentIndex != -1 && currentIndex != trackIndex);
			}
		}
		
		if (! downloadsEnabled) {
			if (downloadItem != null)
				downloadItem.setVisible(false);
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if (deleteItem != null)
				deleteItem.setVisible(false);
		} else if (audioCacheService != null && playlist != null) {
			String fileName = getCurrentFileUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean streamedFile =
				(item != null && item.isRemote() && 
				audioCacheService.isCached(fileName) == false);
			if (downloadItem != null)
				downloadItem.setVisible(streamedFile && isDownloadable(fileName));
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(streamedFile && isQueuedOrDownloading(fileName));
			if (deleteItem != null)
				deleteItem.setVisible((item != null && item.isRemote()) && audioCacheService.isCached(getCurrentFileUri()));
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
	
	// ------------------------------------------------------------
	// Audio service methods
    // ------------------------------------------------------------
    
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Handles player broadcasts on the main thread, where LocalBroadcastManager delivers them.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				
				// A state change applies only for player type 2 when the service's current item is
				// this screen's track; a state for any other track resets this screen to idle
				// controls with a blinking clock. The STATE extra must exactly name a
				// PlaybackState constant, since valueOf throws otherwise.
				if (playerType == 2 && playlist != null && currentItem != null &&
					playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs(playlist.getCurrentItem()))
				{
					PlaybackState newState = PlaybackState.valueOf(stateText);
					showPlaybackState(newState);
					
					// Playback on this track may need the go-to item hidden or shown, so its
					// visibility is checked again.
					if (PlaybackState.valueOf(stateText) == PlaybackState.Playing) {
						// Playback started, so show option to go to current track if item is not current track
						updateGoToTrackItem();
					}
				} else {
					resetSeekBar();
					updatePlayPauseButtons(false);
					startBlinking();
				}
        	}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Track play position of the current file
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
		    	// Positions for other files are ignored; for this file they move the seek bar and
		    	// clock and are saved in the cache, so a later visit resumes there.
		    	if (isCurrentFile(fileName)) {
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}
					if (audioCacheService != null)
						audioCacheService.setPosition(fileName, position);
		    	}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Now playing text is not shown here
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Follows the service to its new track only when the service runs this playlist
				// and the index differs from the shown one.
				if (index != trackIndex && isPlaylistPlaying()) {
					showTrack(index);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
	        	// Error status is shown only while a service is bound.
	        	if (audioService != null) {
	        		showCacheStatus(CacheStatus.ERROR);
	        	}
			}
		}
	}
		
	
	// ------------------------------------------------------------
	// Audio cache service methods
    // ------------------------------------------------------------
    
    private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
		// When the cache service binds, it is marked bound even if the reference is gone. The
		// cache is then switched to this podcast's file, the shown item's cache status is
		// displayed, its saved position is restored unless the service is playing it, and the menu
		// items are refreshed.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioCacheService = (AudioCacheService)((WeakBinder)service).reference.get();				
			cacheServiceBound = true;
			
			if (audioCacheService != null) {
				// Load ourselves into cache
				audioCacheService.mergeAndDelete("audio_cache.dat");
				// The shared audio_cache.dat is merged and deleted before this podcast's own file
				// is selected; LOADED broadcasts for either file name refresh the menu.
				audioCacheService.setCurrentFile("Podcast_1604924197_c6f3c279d1_cache.dat");

				// Update UI based on cache status
		    	if (playlist != null) {
			    	AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						refreshCacheStatus(item.uri); 

				    	// Restore saved position unless the service plays this track
				    	if (audioService == null ||  // Not playing
				    		(! playlist.isSamePlaylist(audioService.getPlaylist())) || // Different playlist
				    		(audioService.currentIndex != trackIndex)) // Different track
				    	{
				    		restoreDownloadProgress(item.uri);
				    	}
					}
	
					updateMenuItems();
		    	}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared on unexpected loss; onStop then skips unbinding the cache service, since
			// cacheServiceBound is false.
			cacheServiceBound = false;
			audioCacheService = null;
		}
    };

    
	// ------------------------------------------------------------
	// Cache service methods
    // ------------------------------------------------------------
    
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Cache broadcasts are matched against the shown item's URI through FROM_URI or FILE,
		 * except LOADED, which is matched by cache file name.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604924197_c6f3c279d1_cache.dat"))) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0) {
					if (fileName.equals(getCurrentFileUri())) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) 
			{
				// DOWNLOADED and ALREADY_IN_CACHE both end in the DOWNLOADED status; the live
				// position is saved with it when the service is on this track.
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0) {
					if (fileName.equals(getCurrentFileUri())) {
						hideDownloadProgress();
						updateMenuItems();
						showCacheStatus(CacheStatus.DOWNLOADED);
						saveDownloadedState(fileName, CacheStatus.DOWNLOADED);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0) {
					if (fileName.equals(getCurrentFileUri())) {
						showStatusText(context.getString(R.string.status_deleted));
						if (handler != null) {
					    	// The deleted message stays for 4500 ms. After that the status returns
					    	// to PLAYING or PAUSED from the service, or to the cache's status, and
					    	// the menu is refreshed.
					    	handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (audioService != null) {
										if (audioService.isPlaying())
											showCacheStatus(CacheStatus.PLAYING);
										else if (audioService.isPaused())
											showCacheStatus(CacheStatus.PAUSED);
										else if (audioCacheService != null)
											showCacheStatus(audioCacheService.getStatus(getCurrentFileUri()));
									} else if (audioCacheService != null) {
										showCacheStatus(audioCacheService.getStatus(getCurrentFileUri()));
									}
									updateMenuItems();
								}
					    	}, 4500);
						}
						
						Toast.makeText(Podcast_1604924197_c6f3c279d1_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0) {
					if (fileName.equals(getCurrentFileUri())) {
						showCacheStatus(CacheStatus.CANCELLED);
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0) {
					if (fileName.equals(getCurrentFileUri())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							showStatusText(context.getString(R.string.error_message, errorMessage));
						}
						else {
							showCacheStatus(CacheStatus.ERROR);
						}
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (fileName != null && fileName.length() > 0) {
					if (fileName.equals(getCurrentFileUri())) {
						String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (statusString != null) {
							// STATUS must exactly name a CacheStatus constant, since valueOf
							// throws otherwise.
							CacheStatus status = CacheStatus.valueOf(statusString);
							showCacheStatus(status);
							updateMenuItems();
						}
					}
				}
			}
		}
	}
	

    // ------------------------------------------------------------
	// Downloads
    // ------------------------------------------------------------
    
	public class FileDownloaderReceiver extends BroadcastReceiver {
		/**
		 * Handles download progress, cancel and error broadcasts for the shown file only.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0) {
					if (fileName.equals(getCurrentFileUri())) {
						long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
						// With a known size, for example 250000 of 1000000 bytes, the text shows
						// both numbers and the bar is a quarter full. An unknown size (0) shows
						// only the bytes received so far and leaves the bar as it is.
						if (total > 0) {
							showStatusText(FormatUtils.formatByteRange(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
							showDownloadProgress(FormatUtils.toIntExact(progress), FormatUtils.toIntExact(total));
						} else {
							showStatusText(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
						}
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0) {
					if (fileName.equals(getCurrentFileUri())) {
						showCacheStatus(CacheStatus.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fileName != null && fileName.length() > 0) {
					if (fileName.equals(getCurrentFileUri())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							showStatusText(context.getString(R.string.error_message, errorMessage));
						}
						else {
							showCacheStatus(CacheStatus.ERROR);
						}
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}
}
