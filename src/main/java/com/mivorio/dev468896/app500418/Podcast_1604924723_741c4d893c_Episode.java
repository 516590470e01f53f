/*
 * Shows one episode of a podcast playlist and lets the user play, pause, seek, download, cancel,
 * delete and share it. The playlist comes from Podcast_1604924723_741c4d893c_PlaylistManager, and
 * trackIndex picks the item that showTrack draws into the views. onStart binds AudioService and
 * AudioCacheService and registers three local broadcast receivers; onStop undoes all of this, so
 * service references and the seekBar and statusView fields only live between those two calls.
 * Playback state reaches the screen in two ways: from the bound service when it connects or a view
 * is refreshed, and from STATE_CHANGED, POSITION_CHANGED and cache broadcasts that are ignored
 * unless they name the item currently viewed. Download, delete and play requests go to the bound
 * service when there is one, and otherwise to the service as start intents.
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
 * Shows a single podcast episode with playback, download and sharing controls.
 */
public class Podcast_1604924723_741c4d893c_Episode extends MivorioActivity {

	/** Context menu item ids */
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	/**
	 * Ids for the context menu built in onCreateContextMenu and dispatched in
	 * onContextItemSelected; each must be unique, because addMenuItem skips an id that is already
	 * in the menu.
	 */
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;

	/** Page id of the owning podcast page. */
	int ownerId = -1;
	/** The index of the track we are viewing. */
	private int trackIndex = -1;
	/** True if sharing is enabled */
	private boolean shareEnabled = true;
	/** True if downloads are enabled */
	private static boolean downloadEnabled = true;
	/** The player type to use */
	private PlayerType playerType = PlayerType.STREAM;
	/** The current playlist. */
	private Playlist playlist;
	/** The embedded audio service */
	private AudioService audioService;
	/** True if audioService is bound. */
	private boolean serviceBound;
	/** True if a bind to audioService has been requested. */
	private boolean serviceBindRequested;
	/** Handler for timer tasks */
	private final Handler handler = new android.os.Handler();
	/** Menu item for going to current playing item */
	private MenuItem gotoCurrentItem;
	/** Menu item for downloading item */
	private MenuItem downloadItem;
	/** Menu item for cancelling download of item */
	private MenuItem cancelDownloadItem;
	/** Menu item for deleting item */
	private MenuItem deleteItem;
	/** The embedded audio cache service */
	private AudioCacheService audioCacheService;
	/** True if audioCacheService is bound. */
	private boolean cacheServiceBound;
	/** True if a bind to audioCacheService has been requested. */
	private boolean cacheBindRequested;
	/** Receiver for audio services broadcasts */
	private AudioServiceReceiver audioServiceReceiver;
	/** Receiver for audio cache service broadcasts */
	private AudioCacheServiceReceiver audioCacheReceiver;
	/** Receiver for downloader service broadcasts */
	private FileDownloaderReceiver fileDownloaderReceiver;
	/** The download progress indicator */
	private ProgressBar downloadProgress;
	/** The seek bar in the control bar */
	private SeekBar seekBar;
	/** View used for displaying/blinking currently playing time */
	private TextView currentTimeView;
	/** View used for displaying total time */
	private TextView totalTimeView;
	/** View used for status messages */
	private TextView statusView;
	/** Play button */
	private ImageButton playButton;
	/** Pause button */
	private ImageButton pauseButton;
	/** Buttons surrounding the play/pause buttons; catches clicks */
	private View buttonsView;
	/** Current button color */
	private int tintColor = -536870913;
	/** Current background color */
	private int backgroundColor;
	/** Current listener for clicks of play button */
	private PlayClickListener playClickListener = new PlayClickListener();
	/** Current listener for clicks of pause button */
	private PauseClickListener pauseClickListener = new PauseClickListener();
	/** Local broadcast manager used for the service broadcasts */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Shared by every instance; isAdEnabled asks it with the key "none" whether ads are shown on
	 * this screen.
	 */
	private static MivorioActivity.AdHelper settingsChecker = new MivorioActivity.AdHelper();

	/**
	 * ServiceConnection implementation used to manage service connection and disconnection
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {

		// Takes the service out of the WeakBinder; if that reference is already cleared, it
		// returns before serviceBound is set, so the activity acts as if no service were
		// connected. Otherwise it reconciles this screen's playlist with the service's and resumes
		// the blink or the track display to match.
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// Get the service reference from the WeakBinder
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			if (audioService == null) {
				return;
			}

			serviceBound = true;

			// Ensure the display reflects the playlist
			updateSeekBar();
			
			// A playlist of our own is installed in the service only when the service has none, or
			// has an idle one that is not Preparing, Playing or Paused; a different playlist that
			// is playing or paused is left alone.
			if (playlist != null) {
				// We were handed a playlist to work with
				Playlist currentPlaylist = audioService.getPlaylist();
				if (currentPlaylist == null || currentPlaylist.size() == 0) {
					// there is no current playlist
					audioService.setPlaylist(playlist);
					audioService.playerType = 2; // embedded player
				}
				else {
					// we were handed a playlist and there is a current playlist
					if (playlist.isSamePlaylist(currentPlaylist)) {
						// Switching to the service's own instance means the current index and
						// state read later on this screen are the ones the service updates.
						playlist = currentPlaylist;
					}
					else if (currentPlaylist.state != PlaybackState.Preparing
							&& currentPlaylist.state != PlaybackState.Playing
							&& currentPlaylist.state != PlaybackState.Paused) {
						// we were handed a different playlist and the current one is idle, so replace it
						audioService.setPlaylist(playlist);
						audioService.playerType = 2; // embedded player
					}
				}
				
				// Rebuilding the options menu makes onPrepareOptionsMenu work out the
				// goto-current-track item again, now that the service and playlist are known.
				supportInvalidateOptionsMenu();
								
				// Paused playback sends no new broadcast when we rebind, so the blink that marks a
				// paused track is restarted here when the service is paused on this very item.
				if ((audioService != null) &&
					playlist.getCurrentIndex() == trackIndex &&
					audioService.state == PlaybackState.Paused) {
					// we are paused and on the current track...
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
						startBlinking();
					}
				}
			}
			else {
				// See if there is a current playlist we can use
				Playlist currentPlaylist = audioService.getPlaylist();
				// With no playlist of our own, the service's playlist is taken over only if it is
				// for the embedded player (type 2) and was made for this activity: the full class
				// name matches, or contains the playlist's activityName. The service's current
				// track is then shown.
				if (currentPlaylist != null && currentPlaylist.size() > 0 && audioService.getPlayerType() == 2 /* embedded player */) {
					String className2 = Podcast_1604924723_741c4d893c_Episode.this.getClass().getName();
					if (className2.equals(currentPlaylist.activityClassName) || className2.contains(currentPlaylist.activityName)) {
						playlist = currentPlaylist;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		// Clearing the reference makes the null checks elsewhere skip all service calls until the
		// next connection.
		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
			audioService = null;
		}
	};

	/**
	 * ServiceConnection implementation used to manage cache service connection and disconnection
	 */
	private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {

		// The bound flag is set before the null check, so onStop unbinds this connection even when
		// the WeakBinder reference is empty.
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// Get the service reference from the WeakBinder
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheServiceBound = true;
			if (audioCacheService != null) {
				// Tell the service which cache files to load
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604924723_741c4d893c_cache.dat");
			
				// Ensure the current track gets a status update for the cache
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						updateCacheStatus(currentItem.uri);
						// Restore cache progress of current item unless the service is playing it
						boolean onCurrent = false;
						if (audioService != null) {
							onCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						}
						if (!onCurrent) {
							restoreCacheProgress(currentItem.uri);
						}
					}
					updateDownloadMenuItems();
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			cacheServiceBound = false;
			audioCacheService = null;
		}
	};

	/** Blink timer that flashes the current time while paused. */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		// Each tick flips blinkVisible, so one tick hides the current time and the next shows it;
		// two ticks make one blink. stopBlinking sets the view visible again so it is not left
		// hidden.
		@Override
		public void run() {
			if (currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				}
				else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});
	/** True if the blink timer will make the status visible */
	private boolean blinkVisible;
	/** Progress timer that updates the current playing progress */
	private Runnable progressUpdater = new Runnable() {

		// Only runs while the service is playing or paused. The position is written to the bar
		// only when the service is on this track of this playlist; a position of 0 or less shows
		// "0:00". It posts itself again after 1000 ms only while playing, so a pause ends the loop
		// and updateSeekBar starts it again.
		public void run() {
			if (seekBar != null && audioService != null) {
				boolean playing = audioService.isPlaying() || audioService.isPaused();
				boolean isCurrentTrack = false;
				
				if (playing) {
					if (playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (audioService.currentIndex == trackIndex) {
								isCurrentTrack = true;
							}
						}
					}
					
					if (isCurrentTrack) {
						int position = audioService.getPosition();
						if (position > 0) {
							seekBar.setProgress(position);
							setCurrentTimeText(FormatUtils.formatMilliseconds(position));
						}
						else {
							seekBar.setProgress(0);
							setCurrentTimeText("0:00");
						}
					}

					if (audioService.isPlaying()) {	// don't update if paused
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	/**
	 * Listener for clicks on the play button; starts play the track when tapped
	 */
	final class PlayClickListener implements View.OnClickListener {

		/**
		 * Plays with the player type read from preferences in onStart, so a tap follows the
		 * stream-or-download setting.
		 */
		@Override
		public final void onClick(View view) {
			playTrack(playerType);
			
			getString(R.string.Podcast_1604924723_741c4d893c_activity_title);
		}
	}

	/**
	 * Listener for clicks on the pause button; pauses the track when tapped
	 */
	final class PauseClickListener implements View.OnClickListener {

		/**
		 * pausePlayback itself checks that the service is on this track, so a tap while another
		 * track plays sends nothing.
		 */
		@Override
		public final void onClick(View view) {
			pausePlayback();
		}
	}

	/**
	 * Broadcast receiver used to receive updates from the download service.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		/**
		 * Handles download broadcasts only for the item on screen: the FROM_URI extra must be
		 * non-empty and equal getCurrentItemUrl, which is empty when no item is shown, so nothing
		 * matches then.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentItemUrl())) {
					long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// With a known total, text and bar both show progress, and the bar is hidden
					// once progress reaches the total; for example 500 of 1000 bytes keeps it
					// visible, 1000 of 1000 hides it. A total of 0 means unknown, so only the
					// bytes so far are shown.
					if (totalBytes > 0) {
						String message = FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
						setStatusMessage(message);
						// ProgressBar takes int values, so the long byte counts are converted
						// before setMax and setProgress.
						int progressInt = FormatUtils.toIntExact(progressBytes);
						int totalInt = FormatUtils.toIntExact(totalBytes);
						// Looked up on first use; onStop does not clear this field, so the found
						// view is kept.
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(totalInt);
							downloadProgress.setProgress(progressInt);
							downloadProgress.setVisibility(progressInt < totalInt ? View.VISIBLE : View.GONE);
						}
					}
					else {
						String message = FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
						setStatusMessage(message);
					}
					
					updateDownloadMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentItemUrl())) {
					updateStatusText(CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateDownloadMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentItemUrl())) {
					String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, message));
					}	
					else {
						updateStatusText(CacheStatus.ERROR);
					}
					hideDownloadProgress();
					updateDownloadMenuItems();
				}
			}
		}
	}

	/**
	 * Broadcast receiver used to receive updates from the cache service
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Turns cache service broadcasts into status text, download progress and menu changes for
		 * the item on screen; every action except LOADED is matched against getCurrentItemUrl.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The file names are the two handed to the service in onServiceConnected and onStart;
			// once either is loaded, cached and downloading states may have changed, so the
			// download menu items are worked out again.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null) {
					if (filename.equals("audio_cache.dat") ||
						filename.equals("Podcast_1604924723_741c4d893c_cache.dat")) {
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentItemUrl())) {
					updateDownloadMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentItemUrl())) {
					hideDownloadProgress();
					updateDownloadMenuItems();
					updateStatusText(CacheStatus.DOWNLOADED);
					
					// Store the new status, with the playback position if known
					if (audioCacheService != null && playlist != null) {
						// -1 remains only when there is no audio service on this track. Then only
						// the status is stored and any earlier saved position is kept.
						int seekPosition = -1;
						// The position is read from the service only when it is on this track of
						// this playlist; otherwise seekPosition stays -1.
						if (isPlayingCurrentTrack()) {
							seekPosition = audioService.getPosition();
						}
						if (seekPosition != -1) {
							audioCacheService.setPositionAndStatus(uri, seekPosition, CacheStatus.DOWNLOADED);
						} else {
							audioCacheService.setStatus(uri, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentItemUrl())) {
					hideDownloadProgress();
					updateDownloadMenuItems();
					updateStatusText(CacheStatus.DOWNLOADED);
					
					// Store the new status, with the playback position if known
					if (audioCacheService != null && playlist != null) {
						int seekPosition = -1;
						if (isPlayingCurrentTrack()) {
							seekPosition = audioService.getPosition();
						}
						if (seekPosition != -1) {
							audioCacheService.setPositionAndStatus(uri, seekPosition, CacheStatus.DOWNLOADED);
						} else {
							audioCacheService.setStatus(uri, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentItemUrl())) {
					setStatusMessage(context.getString(R.string.status_deleted));
					
					if (handler != null) {
						// The delayed task reads getCurrentItemUrl when it runs, not the uri
						// captured here, so if the user has moved to another track meanwhile, that
						// track's status is shown.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Update status text some time after showing the "deleted" message
								if (audioService != null) {
									if (audioService.isPlaying()) {
										updateStatusText(CacheStatus.PLAYING);
									}
									else if (audioService.isPaused()) {
										updateStatusText(CacheStatus.PAUSED);
									}
									else {
										if (audioCacheService != null) {
											updateStatusText(audioCacheService.getStatus(getCurrentItemUrl()));
										}
									}
								}
								else {
									if (audioCacheService != null) {
										updateStatusText(audioCacheService.getStatus(getCurrentItemUrl()));
									}
								}
								updateDownloadMenuItems();
							}
						}, 4500);
					}
					Toast.makeText(Podcast_1604924723_741c4d893c_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentItemUrl())) {
					updateStatusText(CacheStatus.CANCELLED);
					updateDownloadMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentItemUrl())) {
					String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, message));
					}	
					else {
						updateStatusText(CacheStatus.ERROR);
					}
					updateDownloadMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (file != null && file.length() > 0 && file.equals(getCurrentItemUrl())) {
					String statusStr = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (statusStr != null) {
						CacheStatus status = CacheStatus.valueOf(statusStr);
						updateStatusText(status);
						updateDownloadMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Sets visibility of the download, cancel and delete option items from the cache state of the
	 * item on screen, and rebuilds the menu only when at least one item actually changed. That
	 * keeps frequent progress broadcasts from rebuilding the menu each time. A rebuild runs
	 * onPrepareOptionsMenu, which sets these items again by its own rules.
	 */
	private void updateDownloadMenuItems() {
		boolean updated = false;
		if (audioCacheService != null && playlist != null) {
			String uri = getCurrentItemUrl();
			AudioItem item = playlist.getItem(trackIndex);
			// Download and cancel apply only to remote items that are not yet cached; a cached or
			// local item hides both.
			boolean validAudio = item != null && item.isRemote() && !audioCacheService.isCached(uri);
			
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean newState = validAudio && canStartDownload(uri);
				if (visible != newState) {
					downloadItem.setVisible(newState);
					updated = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean newState = validAudio && isDownloading(uri);
				if (visible != newState) {
					cancelDownloadItem.setVisible(newState);
					updated = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				// Delete is offered only for a downloadable item that is already in the cache.
				boolean newState = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentItemUrl());
				if (visible != newState) {
					deleteItem.setVisible(newState);
					updated = true;
				}
			}
		}
		else {
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					updated = true;
				}
			}
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					updated = true;
				}
			}
			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					updated = true;
				}
			}
		}
		if (updated) {
			supportInvalidateOptionsMenu();
		}
	}
	
	private void startBlinking() {
		if (blinker != null) {
			blinker.start();
		}
	}
	
	/**
	 * Needs currentTimeView; if the view has not been looked up yet, the blinker is not stopped
	 * here.
	 */
	private void stopBlinking() {
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/** Restore cache progress for the specified uri. */
	private void restoreCacheProgress(String uri) {
		// Nothing changes while the cache service is unbound. getSeekBar also fills the seekBar
		// field, which is why the next lines can use the field directly.
		if (audioCacheService != null) {
			// restore progress from cache
			int progress = audioCacheService.getPosition(uri);
			// Only a positive saved position is applied. Zero puts the bar back to the start.
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
			} else {
				resetSeekBar();
			}
		}
	}
	
	/**
	 * Reloads the content ad after the base refresh.
	 */
	@Override
	public final void loadAds() {
		// Runs the base refresh first, then loads the banner into this layout's contentAdLayout,
		// just as onCreate does.
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Broadcast receiver used to receive updates from the Audio Service.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Turns AudioService broadcasts into control, seek bar and status changes; STATE_CHANGED
		 * and POSITION_CHANGED are ignored unless they concern the track on screen.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerTypeNum = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// Any state change that is not for the embedded player (type 2), or not for this
				// track of our playlist, puts the screen in the idle look: bar at zero, play
				// button shown, no blink. Viewing one track while another plays therefore shows
				// idle controls.
				if (playerTypeNum != 2 || playlist == null || currentItem == null || 
					playlist.getCurrentIndex() != trackIndex ||
					!currentItem.isSameAs(playlist.getCurrentItem())) {
					
					resetSeekBar();
					updateControlButtons(false);
					stopBlinking();
					return;
				}
				
				// The STATE extra must name a PlaybackState constant; valueOf throws if it is null
				// or unknown.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				updateControlButtons(playbackState == PlaybackState.Playing);

				if (playbackState == PlaybackState.Playing) {
					updateSeekBar();
					
					stopBlinking();
					String uri = getCurrentItemUrl();
					// A stored cache status such as DOWNLOADED wins over the default; PLAYING is
					// shown only when the cache service has NONE for this item.
					CacheStatus status = getStatusOrDefault(uri, CacheStatus.PLAYING);
					updateStatusText(status);
				}
				else if (playbackState == PlaybackState.Paused) {
					startBlinking();
					CacheStatus status = CacheStatus.PAUSED;
					updateStatusText(status);
				}
				else if (playbackState == PlaybackState.Stopped) {
					resetSeekBar();
					stopBlinking();
					String uri = getCurrentItemUrl();
					CacheStatus status = getStatusOrDefault(uri, CacheStatus.STOPPED);
					updateStatusText(status);
				}
				else if (playbackState == PlaybackState.Preparing) {
					stopBlinking();
					
					if (playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null && item.isRemote()) {
							if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
								// Set status to "Buffering…"
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
				}
				
				final boolean playing = (PlaybackState.valueOf(state) == PlaybackState.Playing);
				if (playing) {
					updateGotoTrackMenu();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

				if (!isCurrentTrack(file)) {
					return;
				}
				
				// A missing SEEK_POSITION extra reads as 0, which puts the bar back at the start.
				int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
				if (getSeekBar() != null) {
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
				}
				if (audioCacheService != null) {
					audioCacheService.setPosition(file, seekPosition);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				if (trackIndex != Podcast_1604924723_741c4d893c_Episode.this.trackIndex
						&& isPlaylistActive()) {
					showTrack(trackIndex);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				if (audioService != null) {
					updateStatusText(CacheStatus.ERROR);
				}
			}
		}
	}
	
	/**
	 * Get the status associated with the specified uri, or the default if there is no status yet associated.
	 * @param defaultStatus The default status to return if no status is associated.
	 */
	private CacheStatus getStatusOrDefault(String uri, CacheStatus defaultStatus) {
		// NONE stands for "no status yet". For example, DOWNLOADED is returned as it is, while
		// NONE, or an unbound cache service, gives defaultStatus.
		CacheStatus status = CacheStatus.NONE;
		if (audioCacheService != null) {
			status = audioCacheService.getStatus(uri);
		}
		if (status != CacheStatus.NONE) {
			return status;
		}
		return defaultStatus;
	}

	/**
	 * The service is started before it is bound, so it keeps running after this activity unbinds
	 * in onStop. When it is already bound, onServiceConnected will not run again, so the seek bar
	 * is refreshed here.
	 */
	private void startPlaybackService(Intent intent) {
		startService(intent);
		if (!serviceBound) {
			serviceBindRequested = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			updateSeekBar();
		}
	}

	/**
	 * Update the display of the current track.
	 * @param trackIndex The index (0-based) of the track to show.
	 */
	private void showTrack(int trackIndex) {
		// Returns with trackIndex unchanged when there is no playlist or no item at the index, so
		// a bad index leaves the previous track on screen.
		if (playlist == null) {
			return;
		}
		
		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) {
			return;
		}
		
		this.trackIndex = trackIndex;
		
		String title = item.title;
		String description = item.description;
		String date = "";
		// A parsable date is shown as relative time with minute resolution and short month names;
		// a date that cannot be parsed is shown as stored.
		if (item.date != null && item.date.length() > 0) {
			Date published = DateParser.parse(item.date);
			Date now = new Date();
			if (published != null) {
				date = DateUtils.getRelativeTimeSpanString(published.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			}
			else {
				date = item.date;
			}
		}
		String uri = item.uri;
		
		TextView titleView = (TextView)findViewById(R.id.title_text);
		if (titleView != null) {
			titleView.setText(title);
		}

		TextView trackText = (TextView)findViewById(R.id.track_text);
		// The count is 1-based; for example index 2 in a playlist of 10 reads "3 of 10" through
		// R.string.x_of_y.
		if (this.trackIndex != -1 && playlist != null) {
			String trackTextStr = getString(R.string.x_of_y, this.trackIndex+1, playlist.size());
			if (trackText != null) {
				trackText.setText(trackTextStr);
				trackText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (trackText != null) {
				trackText.setVisibility(View.GONE);
			}
		}

		TextView dateText = (TextView)findViewById(R.id.date_text);		
		if (date != null && date.length() > 0) {
			if (dateText != null) {
				dateText.setText(date);
				dateText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (dateText != null) {
				dateText.setVisibility(View.GONE);
			}
		}
		
		TextView descriptionView = (TextView)findViewById(R.id.description_text);
		if (descriptionView != null) {
			descriptionView.setText(description != null ? description : getString(R.string.no_description));
		}
		
		// artist and album both stay null here, so artistStr stays empty and the else branch below
		// hides the heading, line and text.
		String artist = null;
		String album = null;
		
		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView)findViewById(R.id.artist_text);
		String artistStr = "";
		if (artist != null) {
			artistStr += artist;
			if (album != null) {
				artistStr += ", " + album;
			}
		}
		else if (album != null) {
			artistStr += album;
		}
		
		if (artistStr.length() > 0) {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.VISIBLE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}
			if (artistText != null) {
				artistText.setText(artistStr);
				artistText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.GONE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.GONE);
			}
			if (artistText != null) {
				artistText.setVisibility(View.GONE);
			}
		}
		
		// cache status
		updateCacheStatus(uri);
		// The progress bar is kept only during DOWNLOADING; the next PROGRESS broadcast makes it
		// visible again if needed.
		CacheStatus status = getCacheItemStatus(uri);
		if (status != CacheStatus.DOWNLOADING) {
			hideDownloadProgress();
		}
		
		// Item durations are in seconds and service positions in milliseconds, so the max is
		// scaled by 1000; 1800 s gives a max of 1,800,000. With no duration the time text and max
		// are left as they were.
		if (item.duration > 0) {
			String totalTimeStr = FormatUtils.formatDuration(item.duration);
			setTotalTimeText(totalTimeStr);
			
			SeekBar seekBar = getSeekBar();
			if (seekBar != null) {
				seekBar.setMax(item.duration * 1000);
			}
		}

		// restore progress from cache
		restoreCacheProgress(uri);

		updateGotoTrackMenu();

		updateDownloadMenuItems();

		refreshPlaybackState();

		getString(R.string.Podcast_1604924723_741c4d893c_activity_title);
		new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, ownerId)).append(")");
	}

	/**
	 * A download can start only when the cache service is bound and the item is not QUEUED,
	 * DOWNLOADING, DOWNLOADED or PLAYING; other states, such as NONE, CANCELLED or ERROR, allow
	 * it.
	 */
	private boolean canStartDownload(String uri) {
		if (audioCacheService == null) {
			return false;
		}
		CacheStatus status = audioCacheService.getStatus(uri);
		if (status == CacheStatus.QUEUED || 
			status == CacheStatus.DOWNLOADING ||
			status == CacheStatus.DOWNLOADED ||
			status == CacheStatus.PLAYING) {
			return false;
		}
		return true;
	}

	/**
	 * null or empty uris never match, even when no item is shown and getCurrentItemUrl returns "".
	 */
	private boolean isCurrentTrack(String uri) {
		if (uri == null || uri.length() <= 0 || !uri.equals(getCurrentItemUrl())) {
			return false;
		}
		return true;
	}

	/**
	 * Compares the playlist's own current index, not the service's, with the index on screen.
	 */
	private boolean isCurrentTrackIndex() {
		if (playlist != null && playlist.getCurrentIndex() == trackIndex) {
			return true;
		}
		return false;
	}
	
	/**
	 * True when the bound service holds a playlist that isSamePlaylist counts as ours, whichever
	 * track is on screen.
	 */
	private boolean isPlaylistActive() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	/**
	 * True when the service is positioned on this track of our playlist, whether it is playing,
	 * paused or idle; callers check isPlaying or isPaused themselves where that matters.
	 */
	private boolean isPlayingCurrentTrack() {
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
			return true;
		}
		return false;
	}
	
	/**
	 * Applies the service's current state to the controls and status without waiting for a
	 * broadcast; showTrack calls it after a track change. Unlike the STATE_CHANGED handler, it
	 * does not first check that the service is on this track.
	 */
	private void refreshPlaybackState() {
		if (audioService != null) {
			updateControlButtons(audioService.isPlaying());
			PlaybackState playbackState = audioService.getState();
			if (playbackState == PlaybackState.Playing) {
				updateSeekBar();
				stopBlinking();
				
				String uri = getCurrentItemUrl();
				CacheStatus status = getStatusOrDefault(uri, CacheStatus.PLAYING);
				updateStatusText(status);
				
			}
			else if (playbackState == PlaybackState.Paused) {
				startBlinking();
				
				updateStatusText(CacheStatus.PAUSED);
			}
			else if (playbackState == PlaybackState.Stopped) {
				// Set status to "Stopped"
				resetSeekBar();
				stopBlinking();

				String uri = getCurrentItemUrl();
				CacheStatus status = getStatusOrDefault(uri, CacheStatus.STOPPED);
				updateStatusText(status);
			}
			else if (playbackState == PlaybackState.Preparing) {
				stopBlinking();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null && item.isRemote()) {
						if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
							// Set status to "Buffering…"
							setStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}

	/**
	 * A color of -1 means "take the text color of the toolbar theme". If that theme attribute is
	 * missing (0), tintColor keeps its earlier value. The tint goes to the play and pause icons
	 * and to the time, status, track and date texts.
	 */
	private void applyTintColor(int color) {
		int primaryNormalTint = color;
		if (primaryNormalTint == -1) {
			// no color given; take it from the toolbar theme
			int currentTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (currentTheme != 0) {
				primaryNormalTint = ThemeUtils
						.getTextColor(ThemeUtils.getThemedContext(this, currentTheme));
				tintColor = primaryNormalTint;
			}
		}
		else {
			tintColor = primaryNormalTint;
		}

		// set the color of the controls
		ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		TextView currentText = (TextView) findViewById(R.id.time_current);
		if (currentText != null) {
			currentText.setTextColor(tintColor);
		}
		
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setTextColor(tintColor);
		}

		TextView totalText = (TextView) findViewById(R.id.time_total);
		if (totalText != null) {
			totalText.setTextColor(tintColor);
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
	 * A background of -1 leaves the background untouched; the tint step still runs, and -1 there
	 * means the theme color.
	 */
	@Override
	protected final void applyColors(int color, int toolbarForegroundColor) {
		if (color != -1) {
			backgroundColor = color;
			LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(backgroundColor);
			}
			LinearLayout episodeHeader = (LinearLayout)findViewById(R.id.episode_header);
			if (episodeHeader != null) {
				episodeHeader.setBackgroundColor(backgroundColor);
			}
		}

		applyTintColor(toolbarForegroundColor);
	}
	
	/**
	 * Most cases return true directly. MENU_DOWNLOAD_AND_PLAY reaches the code after the switch by
	 * its break, and unknown ids go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_PLAY: {
				playTrack(playerType);
				break;
			}
			case MENU_STREAM: {
				playTrack(PlayerType.STREAM);
				break;
			}
			case MENU_DOWNLOAD: {
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentItemUrl(), false);
				}
				else {
					// The cache service is not bound yet, so post the request to it directly.
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUrl());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case MENU_DOWNLOAD_AND_PLAY: {
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						// A fresh request code keeps this PendingIntent from matching and
						// replacing one made earlier for another download.
						int requestCode = RequestCodes.next();
						PendingIntent playIntent = Podcast_1604924723_741c4d893c.createPlayPendingIntent(this, playlist, trackIndex, currentItem.title, requestCode);
						if (audioCacheService != null) {
							audioCacheService.download(getCurrentItemUrl(), false, true, playIntent);
						}
						else {
							// The cache service is not bound yet, so post the request to it directly.
							Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUrl());
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
							startService(intent);
						}
						break;
					}
				}
				return true;
			}
			// Cancelling works only through the bound cache service; while it is unbound the
			// selection does nothing.
			case MENU_CANCEL_DOWNLOAD: {
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentItemUrl());
				}
				return true;
			}
			case MENU_PAUSE: {
				if (isPlayingCurrentTrack()) {
					pausePlayback();
				}
				return true;
			}
			case MENU_STOP: {
				if (isPlaylistActive()) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			}
			// Rewind acts on the playlist's current item, which the service plays: it seeks to 0
			// and clears that item's saved position. The bar on screen is reset only if it shows
			// that same track.
			case MENU_REWIND: {
				if (isPlaylistActive()) {
					audioService.seekTo(0);
					// Reset the stored position
					if (audioCacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCacheService.setPosition(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;
			}
			case MENU_DELETE: {
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentItemUrl());
				}
				else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUrl());
					startService(intent);
				}
				return true;
			}
			default:
				return super.onContextItemSelected(item);
		}
		getString(R.string.Podcast_1604924723_741c4d893c_activity_title);
		return true;
	}
	
	/**
	 * Unlike updateSeekBar, the view is looked up only when the field is empty; the time text goes
	 * to "0:00" even if the bar cannot be found.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	/**
	 * Looks up the bar on every call, since onStop clears the field. While the service is prepared
	 * on this track, max, position and total come from the service and the one-second progress
	 * loop starts if it is playing. Otherwise the position saved in the cache service is shown.
	 * The change listener is installed again on each call, replacing the last one.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean playlistMatched = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())); 
			int serviceTrack = audioService.currentIndex;
			boolean trackMatched = (serviceTrack == trackIndex);
			boolean isCurrentTrack = playlistMatched && trackMatched;
			// isPrepared is needed because duration and position come from the service's player
			// and only mean something once it has prepared this track.
			if (audioService.isPrepared() && isCurrentTrack) {
				// we are playing this track, so update the seek bar with current service properties
				seekBar.setMax(audioService.getDuration());
				
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMilliseconds(position));
				}
				else {				
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTimeText(FormatUtils.formatMilliseconds(duration));
				}
				else {				
					setTotalTimeText("0:00");
				}

				if (audioService.isPlaying()) {	// don't update if paused
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				// we are not playing the current track, so update the seek bar with data from the cache
				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(trackIndex);
				}
				
				if (audioCacheService != null && item != null) {
					int progress = audioCacheService.getPosition(item.uri);
					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
					}
					else {				
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				else {
					seekBar.setProgress(0);
				}
			}
			
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags count. The service seeks only when it is on this track, but
					// the position is saved either way, so dragging while idle sets where the next
					// play starts, since playTrack reads it from the bar.
					if (fromUser && audioService != null) {
						boolean playlistMatched = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())); 
						int serviceTrack = audioService.currentIndex;
						boolean trackMatched = (serviceTrack == trackIndex);
						boolean status = playlistMatched && trackMatched;
						if (status) {
							// seek to the specified time if we are playing this track
							audioService.seekTo(progress);
						}
						// display the specified time
						setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
						
						// Remember the seek position
						if (audioCacheService != null) {
							audioCacheService.setPosition(getCurrentItemUrl(), progress);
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
		    
			// The pause button is shown only while the service is playing this track; any other
			// state shows play.
			updateControlButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}
	
	/**
	 * Does nothing without a playlist or with an invalid index. Otherwise it installs our playlist
	 * in the service with autoplay, then plays the item locally, from the cache, by streaming or
	 * by downloading first, depending on the item and type.
	 */
	private void playTrack(final PlayerType type) {
		
		if (playlist == null) {
			return;
		}
		
		if (!playlist.isValidIndex(trackIndex)) {
			return;
		}
		
		// This replaces any playlist the service held, including one another screen was playing,
		// because the user asked to play this one.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2; // embedded player
			audioService.setAutoPlay(true);
		}

		AudioItem item = playlist.getItem(trackIndex);	
		if (item != null) {
			// Local files and assets play directly. Remote items play from the cache if
			// cached, stream if the player type is STREAM, and otherwise are downloaded with
			// autoplay on.
			if (item.isLocalFile() || item.isAsset()) {
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				
				// track the restore position
				int seekPosition = getSeekPosition();
				intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
				
				// Remember the seek position
				if (audioCacheService != null) {
					audioCacheService.setPosition(item.uri, seekPosition);
				}

				updateStatusText(CacheStatus.PLAYING);

				startPlaybackService(intent);
				return;
			}
			else if (item.isLiveStream()) {
				return;
			}
			else if (item.isRemote()) {

				if (audioCacheService != null) {
					if (audioCacheService.isCached(item.uri)) {
						Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

						// track the restore position
						int seekPosition = getSeekPosition();
						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
						
						// Remember the seek position
						if (audioCacheService != null) {
							audioCacheService.setPosition(item.uri, seekPosition);
						}

						{
							// The label says STREAMING only if the service is already streaming
							// this very track; a cached file otherwise reads as PLAYING.
							boolean playingTrack = audioService != null && isCurrentTrack(audioService.getCurrentItem().uri);
							CacheStatus status = (playingTrack && audioService.isStreaming()) ? 
								CacheStatus.STREAMING : CacheStatus.PLAYING;
							updateStatusText(status);
						}		
						
						startPlaybackService(intent);
						return;
					} else if (type == PlayerType.STREAM) {
						Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

						intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

						// track the restore position
						int seekPosition = getSeekPosition();
						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
						
						// Remember the seek position
						if (audioCacheService != null) {
							audioCacheService.setPosition(item.uri, seekPosition);
						}

						{
							// Opposite to the cached case: STREAMING unless the service is already
							// playing a local file for this track.
							boolean playingTrack = audioService != null && isCurrentTrack(audioService.getCurrentItem().uri);
							CacheStatus status = (playingTrack && audioService.isPlayingLocalFile()) ? 
								CacheStatus.PLAYING : CacheStatus.STREAMING;
							updateStatusText(status);
						}
							
						startPlaybackService(intent);
						return;
					} else {
						// Download-first path: nothing happens if a download is already queued,
						// running or done, or the item is playing.
						if (!canStartDownload(item.uri)) {
							return;
						}
						String uri = item.uri;
						if (uri != null && uri.length() > 0) {
							boolean externalStorageAvailable = StorageUtils.isStorageAvailable();
							if (externalStorageAvailable) {
								// Remember the seek position
								if (audioCacheService != null) {
									audioCacheService.setPosition(item.uri, getSeekPosition());
								}
								
								// The true argument asks for play after download, as in the
								// comment above; if the download does not start, a toast tells the
								// user.
								if (!audioCacheService.download(uri, true)) {
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
							}
							else {
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
						return;
					}
				}
				else {
					// A remote item cannot be streamed, played from cache or downloaded while the
					// cache service is unbound, so only a toast is shown.
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}
		
		return;
	}

	/**
	 * Swaps the visible button and the listener on the area around both buttons, so a tap anywhere
	 * in that area does what the visible button shows.
	 */
	private void updateControlButtons(boolean playing) {
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		
		if (buttonsView != null) {
			buttonsView.setOnClickListener((playing) ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility((playing) ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility((playing) ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Pause the player if current track is playing.
	 */
	private void pausePlayback() {

		// check that the service is playing this track before telling it to pause
		if (audioService == null || playlist == null) {
			// Without a service or playlist there is nothing to pause; the PAUSE intent is sent
			// only when the service is on this track of our playlist.
			return;
		}
		
		boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		int serviceTrack = audioService.currentIndex;
		boolean isCurrentTrackIndex = (serviceTrack == trackIndex);
		
		if (isCurrentPlaylist && isCurrentTrackIndex) {
			if (audioCacheService != null) {
				// The PAUSED status is stored before the intent is sent, so cache status and the
				// paused player agree.
				audioCacheService.setStatus(getCurrentItemUrl(), CacheStatus.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}
	
	/**
	 * Returns "" when there is no playlist or no item at trackIndex; the broadcast filters reject
	 * empty uris, so nothing matches then.
	 */
	private String getCurrentItemUrl() {

		String url = "";
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				url = item.uri;
			}
		}
		return url;
	}

	@Override
	public final String[] getActivityClasses() {
		// The class list comes from the R.array.activity_000_classes resource, not from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604924723_741c4d893c_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// Decided by the shared settingsChecker with the key "none".
		return settingsChecker.isEnabled(this, "none");
	}

	@Override
	protected final String getActivityType() {
		String archetypeId = "Podcast Episode";
		return archetypeId;
	}

	@Override
	protected final boolean isHomeActivity() {
		// Always true for this screen.
		return true;
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * Initialize the view. Called when the view is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the control bar, connects the buttons and restores the track index. The playlist
		// and the services are only attached in onStart, which then shows the track.
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		setActivityTitle(R.string.Podcast_1604924723_741c4d893c_activity_title);

		// inflate() puts the controls layout in place of the stub; with the inflated id set to -1
		// (View.NO_ID) the inflated root keeps the id from its own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			stub.setInflatedId(-1); // View.NO_ID
			View controls = stub.inflate(); // stub becomes invalid here
			if (controls == null) {
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Registering for the context menu lets a long press on play, pause or the area around
			// them open onCreateContextMenu.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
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

		// Stays -1 until found; it is the page index of the owning podcast activity class.
		if (ownerId == -1) {
			ownerId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604924723_741c4d893c");
		}
		
		// Restore track
		if (savedInstanceState != null) {
			// The track index saved by onSaveInstanceState is brought back; onStart shows it once
			// the playlist is known.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		
		// Get from intent if there is no track restored
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604924723_741c4d893c_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}
		
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// volume buttons change media volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// -1 takes the tint from the toolbar theme until applyColors gives a color.
		applyTintColor(-1);
	}

	/**
	 * Shows goto-current-track only while the service uses our playlist and the playlist's current
	 * track differs from the one on screen, and rebuilds the menu only on a change.
	 */
	private void updateGotoTrackMenu() {
		if (gotoCurrentItem != null) {
			boolean before = gotoCurrentItem.isVisible();
			boolean after = (audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrackIndex()) ? true : false;
			if (before != after) {
				gotoCurrentItem.setVisible(after);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Get the current seek position.
	 * @return The current seek position, or 0 if there is no seek bar.
	 */
	private int getSeekPosition() {
		// Reads the bar, whose units are milliseconds, as set by showTrack and updateSeekBar; with
		// no bar the position is 0, so playback starts at the beginning.
		int position = 0;
		SeekBar seekBar = getSeekBar();
		if (seekBar != null) {
			position = seekBar.getProgress();
		}
		return position;
	}

	/**
	 * Looks up the view only once; the field is not cleared in onStop, so the found view is kept.
	 */
	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTotalTimeText(String totalTimeStr) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTimeStr);
		}
	}

	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	private void setStatusMessage(String message) {
		if (statusView == null) {
			statusView = (TextView)findViewById(R.id.status_text);
		}
		if (statusView != null) {
			statusView.setText(message);
		}
	}

	/**
	 * NONE when the cache service is unbound, like getStatusOrDefault without a fallback.
	 */
	private CacheStatus getCacheItemStatus(String uri) {
		
		CacheStatus status = CacheStatus.NONE;
		if (audioCacheService != null) {
			status = audioCacheService.getStatus(uri);
		}
		
		return status;
	}

	/**
	 * Used for the cancel item in the context and options menus, so a queued download can also be
	 * cancelled.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		if (audioCacheService == null) {
			return false;
		}
		CacheStatus status = audioCacheService.getStatus(uri);
		if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
			return true;
		}
		return false;
	}

	/**
	 * Narrower than isQueuedOrDownloading: only a running download counts.
	 */
	private boolean isDownloading(String uri) {
		if (audioCacheService == null) {
			return false;
		}
		CacheStatus status = audioCacheService.getStatus(uri);
		if (status == CacheStatus.DOWNLOADING) {
			return true;
		}
		return false;
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	private void updateCacheStatus(String uri) {
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(uri);
			updateStatusText(status);
		}
	}

	/**
	 * STOPPED and READY show empty text, so an idle episode shows no status line; other states use
	 * their own label.
	 */
	private void updateStatusText(CacheStatus status) {
		if (statusView == null) {
			statusView = (TextView)findViewById(R.id.status_text);
		}
		
		if (statusView != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusView.setText("");
			}
			else {
				statusView.setText(status.getLabel(this));
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null) {
			return;
		}
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (audioCacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			boolean validAudio = item != null && item.isRemote() && !audioCacheService.isCached(getCurrentItemUrl());
			if (validAudio) {
				// Download actions need the static downloadEnabled flag as well as a status that
				// allows a new download.
				if (downloadEnabled && canStartDownload(getCurrentItemUrl())) {
					addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentItemUrl())) {
					addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				
				// Streaming is offered only when the item is not streaming, downloading,
				// downloaded, playing or paused already.
				boolean canStream = false;
				String uri = getCurrentItemUrl();
				if (audioCacheService != null) {
					CacheStatus status = audioCacheService.getStatus(uri);
					if (status != CacheStatus.STREAMING && 
						status != CacheStatus.DOWNLOADING && 
						status != CacheStatus.DOWNLOADED &&
						status != CacheStatus.PLAYING &&
						status != CacheStatus.PAUSED) {
						canStream = true;
					}
				}
				if (canStream) {
					addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
				}

				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
				}

				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
				}
			}
			else {
				// With no service, isPlayingCurrentTrack is false, so the first test is true and
				// audioService.isPlaying is never called; PLAY is added.
				if (audioService == null) {
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
					}
				}
				else {
					{
						if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
							addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
						}
						
					}

					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
					}

					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
					}
				}
			}
			
			// Rewind needs a bar position above zero, so it is not offered at the start.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
			}
			
			if (audioCacheService.isCached(getCurrentItemUrl())) {
				addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Adds an item only if its id is not in the menu yet, so the same id is never added twice.
	 */
	private static void addMenuItem(ContextMenu menu, int option, int title) {
		if (menu.findItem(option) == null) {
			menu.add(0, option, 0, title);
		}
	}

	/**
	 * Takes over the new intent so later getIntent calls see it. A playlist from the manager
	 * replaces ours; if the manager has none, the old one is kept. Only an intent with TRACK_INDEX
	 * changes the track.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		// Take over the new intent and the current playlist, then show the requested track.
		setIntent(intent);

		Playlist oldPlaylist = playlist;
		playlist = Podcast_1604924723_741c4d893c_PlaylistManager.getCurrentPlaylist();
		if (playlist == null) {
			playlist = oldPlaylist;
		}

		int index = intent.getIntExtra("TRACK_INDEX", -1);
		if (index != -1) {
			showTrack(index);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// When sharing is on, the share item is always in the action bar with the share icon;
		// otherwise it is removed.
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
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null) {
			if (playlist == null || audioService == null) {
				gotoCurrentItem.setVisible(false);
			}
			else {
				boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
				int current = playlist.getCurrentIndex();
				// Visible only when the service holds our playlist, it has a current track (not
				// -1), and that track is not the one on screen.
				gotoCurrentItem.setVisible(isPlaylistActive && (current != -1) && (current != trackIndex));
			}
		}
		
		// Unlike updateDownloadMenuItems, this also checks downloadEnabled and lets cancel show
		// while queued, not only while downloading.
		if (downloadEnabled && audioCacheService != null && playlist != null) {
			String uri = getCurrentItemUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean validAudio = item != null && item.isRemote() && !audioCacheService.isCached(uri);
	
			if (downloadItem != null) {
				downloadItem.setVisible(validAudio && canStartDownload(uri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(validAudio && isQueuedOrDownloading(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentItemUrl()));
			}
		}
		else {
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
	 * Handle selection of options menu items.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.preferences: {
				intent = new Intent(this, PodcastPreferences.class);
				break;
			}
			
			case R.id.download: {
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentItemUrl(), false);
				}
				else {
					// The cache service is not bound yet, so post the request to it directly.
					Intent tempIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					tempIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUrl());
					tempIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(tempIntent);
				}

				break;
			}
			
			case R.id.cancel_download: {
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentItemUrl());
				}
				break;
			}
			
			case R.id.delete: {
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentItemUrl());
				}
				else {
					Intent tempIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					tempIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUrl());
					startService(tempIntent);
				}
				break;
			}
			
			case R.id.stop: {
				if (isPlaylistActive()) {
					Intent tempIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(tempIntent);
				}
				break;
			}
			
			case R.id.rewind: {
				if (isPlaylistActive()) {
					audioService.seekTo(0);

					// Reset the stored position
					if (audioCacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCacheService.setPosition(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}

				break;
			}
			
			// Jumps to the playlist's current track; with no current track (-1) or no playlist, a
			// toast explains why.
			case R.id.goto_current_track: {
				int msgId;
				if (playlist != null) {
					int current = playlist.getCurrentIndex();
					if (current != -1) {
						showTrack(current);
						break;
					}
					msgId = R.string.no_current_track;
				}
				else {
					msgId = R.string.error_no_playlist;
				}
				
				Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
				break;
			}
			
			// The shared text is "title (artist, album, date) uri", with missing parts left out;
			// for example title "Ep 5" with artist "Host" and no album or date gives "Ep 5 (Host)
			// " followed by the uri. With no item at trackIndex the subject becomes empty.
			case R.id.share: {
				String fromStr = "";
				String subject = getTitle().toString();
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						String title = currentItem.title;
						String artist = currentItem.artist;
						String album = currentItem.album;
						String date = currentItem.date;
						String location = currentItem.uri;

						boolean haveartist = (artist != null && artist.length() > 0);
						boolean havealbum = (album != null && album.length() > 0);
						boolean havedate = (date != null && date.length() > 0);

						if (haveartist || havealbum || havedate) {
							String info = title + " (";

							if (haveartist) {
								info += artist;
								if (havealbum) {
									info += ", " + album;
								}
								if (havedate) {
									Date datetime = DateParser.parse(date);
									if (datetime != null) {
										info += ", " + DateUtils.formatDateTime(this, datetime.getTime(), DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else if (havealbum) {
								info += album;
								if (havedate) {
									Date datetime = DateParser.parse(date);
									if (datetime != null) {
										info += ", " + DateUtils.formatDateTime(this, datetime.getTime(), DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else if (havedate) {
								Date datetime = DateParser.parse(date);
								if (datetime != null) {
									info += DateUtils.formatDateTime(this, datetime.getTime(), DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
								}
							}
							title = info + ")";
						}

						fromStr = title + " " + location;
					}
					subject = fromStr;
				}

				intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The subject is put into the R.string.listening_to text and sent as plain text
				// through ACTION_SEND.
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
				break;
			}
			
			default: {
				return super.onOptionsItemSelected(item);
			}
		}

		if (intent != null) {
			startActivity(intent);
		}
		
		return true;
	}

	@Override
	public void onBackPressed() {
		// finish() is called before the base handling; both end this activity.
		finish();
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		return;
	}

	/**
	 * Called when the activity stops; releases the services and receivers.
	 */
	@Override
	public void onStop() {
		// Undoes what onStart set up, in a fixed order: release and unbind the services,
		// unregister the receivers, then drop the seekBar and statusView references so they are
		// looked up again after a restart.
		super.onStop();

		// Called while audioCacheService still holds the reference; it is cleared a few lines
		// below.
		AudioCacheService.release(this, audioCacheService);
		
		// The audio connection is unbound if the bind was only requested too, because bindService
		// was already called with this connection.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}
		
		// The cache connection is unbound only once onServiceConnected has marked it bound.
		if (cacheServiceBound) {
			unbindService(audioCacheServiceConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}
		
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

		statusView = null;
		seekBar = null;		
	}

	@Override
	public void onDestroy() {
		// Stops the blink timer so it does not keep ticking after the activity is destroyed.
		if (blinker != null) blinker.stop();
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		return;
	}

	@Override
	public void onResume() {
		super.onResume();
		return;
	}

	/**
	 * Called when retaining instance data.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate under the same "Track" key.
		outState.putInt("Track", trackIndex);
	}

	/**
	 * Called when the activity is starting.
	 */
	@Override
	public void onStart() {
		// Loads the playlist, shows the track, reads the player type, binds both services and
		// registers the three receivers, each only if not already done, then refreshes the seek
		// bar.
		super.onStart();

		if (playlist == null) {
			playlist = Podcast_1604924723_741c4d893c_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {

			int index = -1;
			// A saved or current trackIndex wins; otherwise the intent's TRACK_INDEX is used, and
			// -1 shows nothing.
			if (trackIndex != -1) {
				index = trackIndex;
				showTrack(index);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
					index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						showTrack(index);
					}
				}
			}
		}

		// Read on every start, so preference changes apply when the user comes back to this
		// screen.
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Only bound here, with the embedded player type (2). BIND_AUTO_CREATE creates the service
		// if needed; startPlaybackService starts it when playback begins.
		if (!serviceBound && !serviceBindRequested) {
			final int bindFlags = Context.BIND_AUTO_CREATE;

			serviceBindRequested = true;
			final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioServiceConnection, bindFlags);
		} 

		if (!cacheServiceBound && !cacheBindRequested) {
			// The cache service is both started and bound, with BIND_IMPORTANT, so it stays
			// running apart from this activity's binding.
			final int bindFlags = Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT;
			
			cacheBindRequested = true;
			final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(startIntent);
			bindService(startIntent, audioCacheServiceConnection, bindFlags);
		} 
		else if (cacheServiceBound && audioCacheService != null) {
			// Tell the service which cache files to load
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604924723_741c4d893c_cache.dat");
		}
		
		// Each receiver is registered once per start and set back to null in onStop, so it is
		// never registered twice.
		if (audioServiceReceiver == null) {

			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (fileDownloaderReceiver == null) {
			// Register for the download-related actions.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				broadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
			}
		}

		if (audioCacheReceiver == null) {
			// Register for the cache-related actions.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				broadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
			}
		}

		// Until the audio service has connected, audioService is null and this only looks up the
		// bar; onServiceConnected calls updateSeekBar again.
		updateSeekBar();
	}
}
