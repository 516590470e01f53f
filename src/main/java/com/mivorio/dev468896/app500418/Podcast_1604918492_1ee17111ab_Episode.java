/*
 * Shows a single podcast episode from a shared playlist: its title, position in the list, date and
 * description, plus play and pause buttons, a seek bar, a status line and download, cancel and
 * delete actions. In onStart it binds an audio playback service and an audio cache service, and
 * registers three local broadcast receivers. onStop unbinds both services and unregisters the
 * receivers. The receivers turn service events into status text, seek bar moves and menu
 * visibility. They act only when an event's URI matches getCurrentUri, which is the item at
 * trackIndex in playlist. loadTrack fills the views for an index, and playTrack picks between
 * local playback, cached playback, streaming and download-then-play.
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

import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

public class Podcast_1604918492_1ee17111ab_Episode extends MivorioActivity {
    /**
     * Handles cache service broadcasts. Except for LOADED, every branch compares the URI extra
     * with the episode on screen and ignores events for other episodes. This keeps downloads of
     * other items from changing this screen.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			// LOADED is not tied to an episode. It fires for cache files, and only the two file
			// names this activity passes to mergeAndDelete and setCurrentFile cause a menu
			// refresh.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null) {
					if (filename.equals("audio_cache.dat") ||
						filename.equals("Podcast_1604918492_1ee17111ab_cache.dat"))
						{
							updateCacheMenuItems();
						}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// A null or empty URI extra is dropped before the comparison with getCurrentUri.
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUri()))
						updateCacheMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUri()))
					{
						// On completion the download bar is hidden before the menu refresh, so
						// Download and Cancel give way to Delete. The status then shows
						// DOWNLOADED.
						hideDownloadProgress();
						updateCacheMenuItems();
						setStatusText(CacheStatus.DOWNLOADED);
						
						// Record DOWNLOADED against this episode, together with the live playback
						// position when the audio service is on this episode. currentPos stays -1
						// otherwise.
						if (cacheService != null && playlist != null) {
							int currentPos = -1;
							if (isPlayingCurrentTrack())
								currentPos = audioService.getPosition();
								
							if (currentPos != -1 )
								cacheService.setPositionAndStatus(fromUri, currentPos, CacheStatus.DOWNLOADED);
							else
								cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUri()))
					{
						// The deleted message stays for 4500 ms. The delayed task then puts back
						// the real status, reading the services when it runs rather than now.
						setStatusMessage(context.getString(R.string.status_deleted));
						if (handler != null)
						{
							handler.postDelayed(new Runnable() {
								@Override
									public void run() {
											// Live playback state wins over the stored cache
											// status: a playing or paused service shows PLAYING or
											// PAUSED. The cache entry for the episode is used only
											// when neither applies, or when the audio service has
											// gone away during the delay.
											if (audioService != null) {
												if (audioService.isPlaying())
													setStatusText(CacheStatus.PLAYING);
												else if (audioService.isPaused())
													setStatusText(CacheStatus.PAUSED);
												else if (cacheService != null)
													setStatusText(cacheService.getStatus(getCurrentUri()));
											}
											else if (cacheService != null) {
												setStatusText(cacheService.getStatus(getCurrentUri()));				
											}
											updateCacheMenuItems();										
										}
								}, 4500);
						}
						Toast.makeText(Podcast_1604918492_1ee17111ab_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUri()))
					{
						setStatusText(CacheStatus.CANCELLED);
						updateCacheMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUri()))
					{
						String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						// A non-empty message from the service is shown inside the error_message
						// string. Otherwise the generic ERROR label is used.
						if (msg != null && msg.length() > 0)
							setStatusMessage(context.getString(R.string.error_message, msg));
						else 
							setStatusText(CacheStatus.ERROR);
						updateCacheMenuItems();
					}
				}
				
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				// STATUS_CHANGE carries the episode in the FILE extra instead of FROM_URI, and the
				// new status as the name of a CacheStatus constant.
				String item = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (item != null && item.length() > 0)
				{
					if (item.equals(getCurrentUri()))
					{
						String statusStr = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (statusStr != null) {
							// valueOf throws IllegalArgumentException when the string does not
							// name a CacheStatus constant, so the sender must use the exact
							// constant names.
							CacheStatus status = CacheStatus.valueOf(statusStr);
							setStatusText(status);									
							updateCacheMenuItems();
						}
					}
				}
			}
		}
	} // END class AudioCacheServiceReceiver
	
	/**
	 * Handles playback service broadcasts. It drives the play and pause buttons, the seek bar,
	 * blinking of the current time and the status line, and it follows track changes while the
	 * service plays this playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				// A missing PLAYER_TYPE extra reads as 0, which fails the check for 2 below, so
				// the event is treated as belonging to another player.
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				
				AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// Only reset the seek bar or stop blinking if we think we're dealing with the right playlist
				boolean takeAction = (playerType == 2 && playlist != null 
										&& item != null && playlist.getCurrentIndex() == trackIndex
										&& item.isSameAs(playlist.getCurrentItem()));
				
				// With takeAction the screen mirrors the service. If any test fails, the else
				// branch puts the controls back to idle.
				if (takeAction) {
					AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
					setControlsPlaying(playbackState == AudioService.PlaybackState.Playing);
					if (playbackState == AudioService.PlaybackState.Playing) {
						updateSeekBar();
						startBlinking();
						
						// While playing, a stored cache status other than NONE replaces PLAYING.
						// For example, a stored DOWNLOADED shows DOWNLOADED, and NONE or no cache
						// service shows PLAYING.
						CacheStatus status = CacheStatus.PLAYING;
						String uri = getCurrentUri();
						
						CacheStatus saved = CacheStatus.NONE;
						if (cacheService != null)
							saved = cacheService.getStatus(uri);
						
						if (saved != CacheStatus.NONE)
							status = saved;
						
						setStatusText(status);
					} 
					else if (playbackState == AudioService.PlaybackState.Paused) { 
						stopBlinking();
						setStatusText(CacheStatus.PAUSED);
					} 
					else if (playbackState == AudioService.PlaybackState.Stopped) {
						resetSeekBar();
						startBlinking();
						
						// Stopped follows the same rule: STOPPED, which setStatusText shows as
						// empty text, appears only when no stored status exists.
						CacheStatus status = CacheStatus.STOPPED;
						String uri = getCurrentUri();
						
						CacheStatus saved = CacheStatus.NONE;
						if (cacheService != null)
							saved = cacheService.getStatus(uri);
						
						if (saved != CacheStatus.NONE)
							status = saved;
								
						setStatusText(status);
						
					}
					else if (playbackState == AudioService.PlaybackState.Preparing) {
						startBlinking();
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(trackIndex);
							if (currentItem != null) { 
								if (currentItem.isDownloadable()) {
									// The buffering message is shown only for downloadable items
									// that are not in the cache. Cached or local items are
									// prepared from disk, and a missing cache service counts as
									// not cached.
									if (cacheService == null || !cacheService.isCached(currentItem.uri)) 
										setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
					// After a move to Playing the Currently Playing menu item is checked again,
					// since the service may now be on another track of this playlist.
					if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
						updateGotoTrackItem();
					}
				}
				else {
                    // The event is about another playlist, another track or another player type,
                    // so the seek bar goes to zero and the play button is shown.
                    resetSeekBar();
					setControlsPlaying(false);
                    startBlinking();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// isPlayingFile only checks that the file is the episode on screen. Position
				// updates for other items are ignored.
				if (isPlayingFile(file))
				{
					// Positions are milliseconds, the same unit used for the seek bar maximum. A
					// missing extra reads as 0.
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					
					SeekBar seekBar = getSeekBar();
					if (seekBar != null) {
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					}
					
					// The position is also stored in the cache service, so reopening the episode
					// later restores the seek bar through updateCachedProgress.
					if (cacheService != null)
						cacheService.setPosition(file, position);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// nothing to update on this screen
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// A new index is followed only while the service holds this playlist, so the
				// screen moves along with the playlist as it advances. A missing extra gives -1.
				if (newTrackIndex != trackIndex && isPlaylistActive())
				{
					loadTrack(newTrackIndex);
				}	
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// A playback error shows the ERROR label only while the audio service is bound. No
				// URI is checked, so any error from the service marks this episode.
				if (audioService != null)
					setStatusText(CacheStatus.ERROR);		
			}
		}
	}
	

	/**
	 * Handles raw download progress from the file downloader. It updates the status line and the
	 * download progress bar for the episode on screen.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");	
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUri()))
					{
						long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
						
						// With a known total the text shows "x of y" sizes. With a zero total, for
						// example when the server sends no length, only the bytes so far are shown
						// and the bar is left alone.
						if (total > 0)
							setStatusMessage(FormatUtils.formatByteRange(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
						else
							setStatusMessage(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
							
						if (total > 0 ) 
						{
							// ProgressBar takes int values, so both long counts are converted with
							// FormatUtils.toIntExact before use.
							int progressInt = FormatUtils.toIntExact(progress);
							int totalInt = FormatUtils.toIntExact(total);
							
							if (downloadProgress == null)
								downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
							
							if (downloadProgress != null) {
								downloadProgress.setMax(totalInt);
								downloadProgress.setProgress(progressInt);
								// The bar stays visible until progress reaches the total. For
								// example, progress 1048576 of 4194304 shows it, and 4194304 of
								// 4194304 hides it.
								downloadProgress.setVisibility((progressInt < totalInt) ? View.VISIBLE : View.GONE);
							}
						}
						
						updateCacheMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");	
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUri()))
					{
						// A cancelled download shows CANCELLED, hides the bar and refreshes the
						// menu so Download can appear again.
						setStatusText(CacheStatus.CANCELLED);
						hideDownloadProgress();
						updateCacheMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");	
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentUri()))
					{
						String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (msg != null && msg.length() > 0)
							setStatusMessage(context.getString(R.string.error_message, msg));
						else 
							setStatusText(CacheStatus.ERROR);
						// Errors follow the same message rule as the cache receiver, and also hide
						// the download progress bar.
						hideDownloadProgress();
						updateCacheMenuItems();
					}
				}
			}
		}
	}
	

    /**
     * Index of the podcast activity class in the app's activity list. It is looked up once in
     * onCreate and then passed to ActivityUtils.getActivityTitle in loadTrack.
     */
    int episodeId = -1;

    /**
     * The playlist on screen. It can be swapped for the audio service's own instance when both
     * hold the same list, so that getCurrentIndex then reflects the service.
     */
    private Playlist playlist;


	/**
	 * Decides in onCreateOptionsMenu whether the share item is kept and pinned to the action bar,
	 * or removed.
	 */
	private boolean showShareItem = true;
	/**
	 * Playback mode from preferences, read again on every onStart. The play button and context
	 * menu id 15 use it, and id 14 always forces STREAM.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	
	private AudioService audioService;
	/**
	 * Bound flags are set in onServiceConnected. Requested flags are set when bindService is
	 * called, so a second onStart before the connection arrives does not bind twice.
	 */
	private boolean audioServiceBound;
	private boolean audioBindRequested;
	private AudioCacheService cacheService;
	private boolean cacheServiceBound;
	private boolean cacheBindRequested;
	
	/**
	 * Toggled on each blink timer tick to alternate the current time view between visible and
	 * invisible.
	 */
	private boolean blinkVisible;
	private int headerColor;
	
	/**
	 * Runs the delayed status restore after a DELETED broadcast on the main thread.
	 */
	private final Handler handler = new Handler();
	
	private LocalBroadcastManager broadcastManager;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioServiceReceiver audioReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * These menu items are captured in onCreateOptionsMenu. They stay null until the options menu
	 * has been built, and every method that uses them checks for null first.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	private TextView totalTimeText;
	private TextView currentTimeText;
	private SeekBar seekBar;
	private ProgressBar downloadProgress;
	private TextView statusText;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/**
	 * Color for the play and pause icons and the time, status, track and date text. applyTintColor
	 * replaces it, either with a given color or with the toolbar theme's text color.
	 */
	private int tintColor = 0xDFFFFFFF;
	
	/**
	 * Index of the episode on screen within playlist. -1 means none is loaded. It is saved under
	 * "Track" in onSaveInstanceState.
	 */
	private int trackIndex = -1;
	
	/**
	 * When false, the options menu hides the download items and the context menu offers no
	 * download entries.
	 */
	private static boolean downloadsAllowed = true;

	private static AdHelper dialogHelper = new AdHelper();
	

	private PlayClickListener playClickListener = new PlayClickListener();
	
	private PauseClickListener pauseClickListener = new PauseClickListener();
	
	/**
	 * Adds a context menu entry unless one with the same id already exists, so the several rules
	 * that can add pause or stop never produce duplicates.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int resStringId)
	{
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, resStringId);
		}
	}

	@Override
	protected void applyColors(int headerColor, int tintColor) {
		
		
		// A header color of -1 keeps the current background colors. The tint color is always
		// passed on, where -1 means the toolbar theme's text color.
		if (headerColor != -1)
		{
			this.headerColor = headerColor;

			LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(this.headerColor);
			}
			
			LinearLayout header = (LinearLayout)findViewById(R.id.episode_header);
			if (header != null) {
				header.setBackgroundColor(this.headerColor);
			}
			
		}
		
		applyTintColor(tintColor);
	}
	
	/**
	 * Reconciles this screen's playlist with the one held by the audio service once it is bound.
	 * The service is reached through a WeakBinder reference.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	// If reference yields no service, return early and leave audioServiceBound false.
        	WeakBinder binder = (WeakBinder) service;
        	audioService = (AudioService) binder.reference.get();
        	
        	if (audioService == null) return;
        	
        	audioServiceBound = true;
        	
        	updateSeekBar();

        	// Three cases: an empty service gets this playlist. An equal playlist is swapped for
        	// the service's instance so both share one current index. A different playlist
        	// replaces the service's only while it is idle.
        	if (playlist != null)
			{
				// Make sure the service always has the currently loaded playlist
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					// Send the audio service the current playlist
					audioService.setPlaylist(playlist);
					// Player type 2 marks the service as driven by this episode screen. The state
					// broadcast handler only acts when the type is 2.
					audioService.playerType = 2;
				}
				else if (playlist.isSamePlaylist(servicePlaylist)) {
					playlist = servicePlaylist;
				}
				else if (servicePlaylist.state != AudioService.PlaybackState.Preparing
						&& servicePlaylist.state != AudioService.PlaybackState.Playing
						&& servicePlaylist.state != AudioService.PlaybackState.Paused) {
					// don't change active playlists while preparing, playing or paused
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				
				// The options menu is rebuilt so that onPrepareOptionsMenu sees the now bound
				// service when it sets the goto and download items.
				supportInvalidateOptionsMenu();
			
				if (audioService != null) {
					// Blinking stops only if the service is paused on the same item this screen
					// shows, compared with isSameAs on the current items.
					if (playlist.getCurrentIndex() == trackIndex) {
						if (audioService.state == AudioService.PlaybackState.Paused) {
							AudioItem currentItem = playlist.getCurrentItem();
							if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
								// If we came back to the right song, with the right playlist,
								// and the audio service says we're paused, stop blinking
								stopBlinking();							
							}
						}
					}
				}
			}
        	else { // no playlist loaded yet
				// Nothing was loaded from the intent or manager, so the screen adopts the
				// service's playlist. It does so only when that playlist was made by this activity
				// class, matched by full class name or by its activityName contained in the class
				// name.
				Playlist servicePlaylist = audioService.getPlaylist();
				
				if (servicePlaylist != null && servicePlaylist.size() > 0) {
					if (audioService.getPlayerType() == 2) {
						// Adopt the service's playlist if it belongs to this podcast
						String className = getClass().getName();
						
						if (className.equals(servicePlaylist.activityClassName)
								|| className.contains(servicePlaylist.activityName)) {
							playlist = servicePlaylist;
							loadTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Bound state and the reference are cleared so that later calls fall back to their
			// no-service paths.
			audioServiceBound = false;
			audioService = null;
		}
	};
	
	/**
	 * Binds the cache service, points it at this podcast's cache file and shows the stored status
	 * and position for the episode on screen.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	WeakBinder binder = (WeakBinder) service;
			cacheService = (AudioCacheService) binder.reference.get();
			// The bound flag is set even when the weak reference gives no service. The null checks
			// below then skip the rest.
			cacheServiceBound = true;
			
			// Load the cache files now that the service is bound
			if (cacheService != null) {
				// The shared audio_cache.dat is merged into the service and removed, and the
				// podcast's own file becomes current. onStart does the same when the service is
				// already bound.
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604918492_1ee17111ab_cache.dat");
			}
			
			if (cacheService != null) {
				if (playlist != null) { 
					AudioItem currentItem = playlist.getItem(trackIndex);

					if (currentItem != null) {
						updateCacheStatus(currentItem.uri);
						
						boolean samePlaylist = false;
						if (audioService != null) {
							if (playlist.isSamePlaylist(audioService.getPlaylist()))
							{
								// Always trust audioService when it's there!
								if (audioService.currentIndex == trackIndex)
									samePlaylist = true;
							}						
						}
						
						// The stored position is applied only when the audio service is not on
						// this track. Otherwise the live position from updateSeekBar and progress
						// broadcasts is kept.
						if (!samePlaylist)
							updateCachedProgress(currentItem.uri);
					}
					
					updateCacheMenuItems();
				}
			}
        }  
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheServiceBound = false;
			cacheService = null;
		}
		
	};   // END Defining cacheConnection
	
	/**
	 * True when the cache service reports any status other than QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING. For example, CANCELLED or ERROR allows a new download. Without a cache service it
	 * returns false.
	 */
	private boolean isDownloadable(String filePathName)
	{
		if (cacheService != null)
		{
			CacheStatus status = cacheService.getStatus(filePathName);

			return status != CacheStatus.QUEUED
					&& status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED
					&& status != CacheStatus.PLAYING;
		}
		
		return false;
	}
	
	private boolean isDownloading(String filePathName)
	{
		if (cacheService != null)
		{
			CacheStatus status = cacheService.getStatus(filePathName);

			return status == CacheStatus.DOWNLOADING;
		}
		
		return false;
	}
	
	/**
	 * True for QUEUED or DOWNLOADING, so cancel can also be offered before a download has started.
	 * It is false without a cache service.
	 */
	private boolean isQueuedOrDownloading(String filePathName)
	{
		if (cacheService != null)
		{
			CacheStatus status = cacheService.getStatus(filePathName);
			if (status == CacheStatus.QUEUED ||
				status == CacheStatus.DOWNLOADING) {
				return true;
			}			
		}
		
		return false;
	}
	
	/**
	 * Compares the playlist's own current index with the shown track. When playlist is the
	 * service's instance, this is the track the service is on.
	 */
	private boolean isCurrentTrack() {
		return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
	}

	/**
	 * Stricter than isCurrentTrack: the service must be bound, must hold an equal playlist and
	 * must have its currentIndex on the shown track.
	 */
	private boolean isPlayingCurrentTrack() {
		return (audioService != null) &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex;
	}
	
	/**
	 * True while the bound service holds an equal playlist, whichever track it is on. Stop, rewind
	 * and track following depend on it.
	 */
	private boolean isPlaylistActive() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	@Override
	protected boolean isHomeActivity() {
		return true;
	}
	
	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected String getActivityType() {
		return "Podcast Episode";
	}
	
	@Override
	protected String getActivityTitle() {
		return getString(R.string.Podcast_1604918492_1ee17111ab_activity_title);
	}
	
	@Override
	protected boolean isAdEnabled() {
		// The activity list "none" is passed to the ad helper, which decides from it whether
		// interstitials are enabled here.
		String disableInterstitialsOnActivities = "none";
		return (dialogHelper.isEnabled(this, disableInterstitialsOnActivities));
	}
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}	
	
	@Override
	public void loadAds() {
		super.loadAds();
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);
	}
	
	@Override
	public void onBackPressed() {				
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Handles context menu ids 11 to 19 as added in onCreateContextMenu. If the cache service is
	 * not bound, download and delete are sent as intents that start it.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent serviceIntent;
		switch (item.getItemId()) {
			case 11:
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						// A fresh request code keeps this PendingIntent separate from ones made
						// earlier for other episodes, since PendingIntents with equal request
						// codes and intents are reused.
						int requestCode = RequestCodes.next();

						PendingIntent autoplayIntent = Podcast_1604918492_1ee17111ab.buildPendingPlayIntent(this, playlist, trackIndex, currentItem.title, requestCode);
						
						if (cacheService != null) {						
							// Download with the autoplay intent: the cache service gets the
							// PendingIntent that starts playback of this track when the download
							// finishes.
							cacheService.download(getCurrentUri(), false, true, autoplayIntent); 
						}
						else {
							serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);		
							startService(serviceIntent);
						}
						// break runs only when an item exists and goes on to the shared return
						// true after the switch. Without an item the case returns true directly.
						break;
					}
				}
				return true;
            case 14:
                // Id 14 streams whatever the preference says. Id 15 uses the stored player mode.
                playTrack(PlayerType.STREAM);
                break;
            case 15:
                playTrack(playerMode);
                break;
            case 12:
                if (cacheService != null) {				
                    // Download without autoplay. Without a bound service the DOWNLOAD intent below
                    // starts it with AUTOPLAY false.
                    cacheService.download(getCurrentUri(), false); 
                    return true;
                }
                
                serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);		
                startService(serviceIntent);

                return true;
            case 13:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                
                return true;
            case 16:
                // Pause is sent only when the service is on this track, so a pause here cannot
                // stop another episode.
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                
                return true;
            case 17:
                if (isPlaylistActive()) {
                    serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(serviceIntent);
                }
        
                return true;
            case 18:
                if (isPlaylistActive()) {
                    // Rewind resets the service's own current item, which may not be the shown
                    // track. The seek bar here goes to zero only when it is.
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setPosition(currentItem.uri, 0);
                        }
                    }
 
                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                                            		
                }					
                
                return true;
            case 19:
                if (cacheService != null) {
                    cacheService.delete(getCurrentUri());
                    return true;
                }
                
                serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());		
                startService(serviceIntent);
                
                return true;
            default:
                return super.onContextItemSelected(item);
		}

		getString(R.string.Podcast_1604918492_1ee17111ab_activity_title);
		return true;
	}
	
    /**
     * Sets up the layout, the controls, the context menu targets and the episode id. Loading the
     * playlist and track for display is done mostly in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
   	
  	    super.onCreate(savedInstanceState);
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
    	setActivityTitle(R.string.Podcast_1604918492_1ee17111ab_activity_title);
    	
		View controlsView = null;

		// The controls are inflated from a ViewStub, and the stub is hidden if nothing is
		// inflated. The play and pause lookups below find buttons inside the inflated layout.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			
			int layoutId = R.layout.episode_controls;
			
			stub.setLayoutResource(layoutId);
			stub.setInflatedId(View.NO_ID);
			controlsView = stub.inflate();
			
			if (controlsView == null)
				stub.setVisibility(View.GONE);
		}
		
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Play, pause and the whole buttons area open the same context menu, so a long press
			// anywhere on the controls offers the playback and download actions.
			registerForContextMenu(playButton);
		}
			
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
				
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (episodeId == -1) {
			episodeId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604918492_1ee17111ab");
		}

		if (savedInstanceState != null) {
			// trackIndex comes back from the saved "Track" value. getInt gives 0 if the key is
			// missing.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1)
				loadTrack(trackIndex);
		}

		if (playlist != null && trackIndex == -1) {
			Intent intent = this.getIntent();
			if (intent != null) {
				int listIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604918492_1ee17111ab_PlaylistManager.getCurrentPlaylist();
				loadTrack(listIndex);
			}
		}
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);

		// Hardware volume keys adjust the music stream while this screen is in front, even when
		// nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// -1 makes applyTintColor use the toolbar theme's text color.
		applyTintColor(-1);
	}
    
    /**
     * Builds the context menu from the current cache and playback state. Nothing beyond the header
     * is added until both the cache service and a playlist exist.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) return;
        
		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (cacheService != null && playlist != null) {			
			AudioItem currentItem = playlist.getItem(trackIndex);
		
			// First branch: a downloadable episode not yet cached, which offers download, cancel
			// and stream according to its cache status.
			if (currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(getCurrentUri())) 
			{
				if (downloadsAllowed && isDownloadable(getCurrentUri()))
				{
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);				
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
							
				if (isQueuedOrDownloading(getCurrentUri())) 
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
								
				// Streaming is offered unless the episode is already streaming, downloading,
				// downloaded, playing or paused. For example, QUEUED, CANCELLED or NONE allow it.
				boolean canStream = false;
				String uri = getCurrentUri();
				
				if (cacheService != null) {
					CacheStatus status = cacheService.getStatus(uri);
					
					canStream = status != CacheStatus.STREAMING
							&& status != CacheStatus.DOWNLOADING
							&& status != CacheStatus.DOWNLOADED
							&& status != CacheStatus.PLAYING
							&& status != CacheStatus.PAUSED;
				}
											
				if (canStream) {
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}

				if (isPlayingCurrentTrack() && audioService.isPlaying()) 
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) 
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
			else if (audioService == null) {
				
				// With no audio service, isPlayingCurrentTrack is false, so the || short-circuits
				// and audioService.isPlaying is never reached. Play is always added here.
				if (!isPlayingCurrentTrack() || !audioService.isPlaying())
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
			}
			else {
				if (!isPlayingCurrentTrack() || !audioService.isPlaying())
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				if (isPlayingCurrentTrack() && audioService.isPlaying()) 
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) 
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
			
			
			// Rewind appears only when the seek bar is past zero, using the bar that was last
			// looked up.
			if (seekBar != null && seekBar.getProgress() > 0)
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			
			if (cacheService.isCached(getCurrentUri()))			
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	/**
	 * Inflates the options menu and keeps references to the items that updateGotoTrackItem and
	 * updateCacheMenuItems later show or hide.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
 
        if (showShareItem) {
        	MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
            	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    			if (item != null) {
    				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    				item.setIcon(R.drawable.ic_share_black_24dp);
    			}
            }
        }
        else {
        	menu.removeItem(R.id.share);
        }
        return super.createOptionsMenu(inflater, menu);
    }
	
	@Override    
	public void onDestroy() {
		// The blink timer is stopped so its runnable does not keep running against views after the
		// activity is destroyed.
		if (blinkTimer != null) blinkTimer.stop();
		super.onDestroy();
	}

	/**
	 * A new intent can change the episode while the activity is reused. The manager's current
	 * playlist replaces this one when present, and the track loads only when TRACK_INDEX is given.
	 */
	@Override    
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			
			Playlist intentPlaylist = Podcast_1604918492_1ee17111ab_PlaylistManager.getCurrentPlaylist();
			if (intentPlaylist != null) {
				playlist = intentPlaylist;
			}
			
			int listIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (listIndex != -1) loadTrack(listIndex);
		}				
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Intent serviceIntent;
        
        String url;
        String subject;

        switch (item.getItemId()) {
            case R.id.preferences:
                intent = new Intent(this, com.mivorio.dev468896.app500418.PodcastPreferences.class);
                startActivity(intent);
                return true;
        
            case R.id.download:
                if (cacheService != null) {				
                    cacheService.download(getCurrentUri(), false); 
                    return true; 
                }
                		
                serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);            				
                startService(serviceIntent);
                
                return true;
                
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                    return true;
                }
                	
                return true;
                	
            case R.id.delete:
                if (cacheService != null) {				
                    cacheService.delete(getCurrentUri()); 
                    return true; 
                }
                
                serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());            				
                startService(serviceIntent);
                
                return true;
                
                
    		// Same as context menu id 18: it rewinds the service's current item and clears the bar
    		// only when that item is on screen.
    		case R.id.rewind:
    			
    			if (isPlaylistActive()) {
	    			audioService.seekTo(0);
	    			if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							cacheService.setPosition(currentItem.uri, 0);
						}
					}
	    			if (getSeekBar() != null && isPlayingCurrentTrack()) {
	    				seekBar.setProgress(0);
	    				setCurrentTimeText("0:00");
	    			}
				}
    			
                return true;
    			
    		// Jumps to the track the playlist reports as current. With the service's shared
    		// instance this is the track it is playing.
    		case R.id.goto_current_track:
				
    			if (playlist != null) {
    				int currentIndex = playlist.getCurrentIndex();
    				if (currentIndex != -1) {
    					loadTrack(currentIndex);
    				}
    				else {
    					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();	
    				}
    			}
    			else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    			
                return true;
				
    		// Shares plain text. For example, title T with author A and source S gives "T (A, S,
    		// <abbreviated date>) <uri>". Each part of the parentheses appears only when
    		// non-empty, and the date only when DateParser can read it.
    		case R.id.share:
				url = "";
				subject = getTitle().toString();
				
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						String title = currentItem.title;
						String author = currentItem.artist;
						String source = currentItem.album;
						String date = currentItem.date;
						boolean hasAuthor = (author != null && author.length() > 0);
						boolean hasSource = (source != null && source.length() > 0);
						boolean hasDate = (date != null && date.length() > 0);
						
						if (hasAuthor || hasSource || hasDate) {
							title += " (";
						
							if (hasAuthor) {
								title += author;
								
								if (hasSource) {
									title += ", " + source;
								}
								
								if (hasDate) {
									Date mDate = DateParser.parse(date);
									if (mDate != null) {
										title += ", " + DateUtils.formatDateTime(this, mDate.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}

								}
							}
							else if (hasSource) {
								title += source;
								
								if (hasDate) {
									Date mDate = DateParser.parse(date);
									if (mDate != null) {
										title += ", " + DateUtils.formatDateTime(this, mDate.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
									
								}
							}
							else if (hasDate) {
								Date mDate = DateParser.parse(date);
								if (mDate != null) {
									title += DateUtils.formatDateTime(this, mDate.getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}							
							}
							
							title += ")";
						}
						
						title += " ";
						title += currentItem.uri;
						url = title;
					}
					// When a playlist exists, subject is replaced by url even if no item is at
					// trackIndex, in which case it is the empty string set above.
					subject = url;
				}
				
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The final text fills the listening_to format string with the subject.
				intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
				startActivity(intent);
				
				return true;
				
    		case R.id.stop:
    			if (isPlaylistActive()) {
					serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(serviceIntent);		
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

	/**
	 * Shows the goto item only when the service holds this playlist on a different, valid track.
	 * Download items are shown from the cache status of the episode on screen.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (gotoTrackItem != null) {
			// If the audio service has our playlist on a different
			// track, show the Currently Playing menu item.
			if (playlist != null && audioService != null)  {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(isSamePlaylist &&
						currentTrackIndex != -1 && 
						currentTrackIndex != trackIndex);				
			}
			else {
				gotoTrackItem.setVisible(false);
			}
		}
		
		if (downloadsAllowed && cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem currentItem = playlist.getItem(trackIndex);
			// canDelete is true when the item is downloadable and not cached. It gates both
			// Download and Cancel, while Delete needs the item to be cached.
			boolean canDelete = (currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(uri));			
			if (downloadItem != null)
				downloadItem.setVisible(canDelete && isDownloadable(uri));
			
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(canDelete && isQueuedOrDownloading(uri));
			
			if (deleteItem != null)
				deleteItem.setVisible((currentItem != null) && currentItem.isDownloadable() && cacheService.isCached(getCurrentUri()));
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
	} // END onPrepareOptionsMenu
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
    }	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	    // Read back in onCreate, so a recreated activity returns to the same episode.
	    savedInstanceState.putInt("Track", trackIndex);
	}

	/**
	 * Loads the episode, binds both services, registers the receivers and syncs the seek bar. The
	 * services reply asynchronously through the connection callbacks, which then redo the
	 * playback-dependent parts.
	 */
	@Override    
	public void onStart() {
		super.onStart();

		if (playlist == null) {
			playlist = Podcast_1604918492_1ee17111ab_PlaylistManager.getCurrentPlaylist();
		}
		
		Intent intent;
		
		if (playlist != null) {
			int listIndex = -1;
			
			// A trackIndex kept from before, for example after onStop and restart, takes priority
			// over the intent's TRACK_INDEX.
			if (trackIndex != -1) {
				listIndex = trackIndex;
				loadTrack(listIndex);				
			}
			else {
				intent = this.getIntent();
				if (intent != null) {
					listIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (listIndex != -1) {
						loadTrack(listIndex);
					}
				}
			}
		}
		
		playerMode = PodcastPreferences.getPlayerType(this);
		
		if (!audioServiceBound && ! audioBindRequested) {
			audioBindRequested = true;
			
			// Binding with the START action and player type 2 creates the service if needed.
			// onServiceConnected then syncs the playlist.
			intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);				
		}
		
		if (!cacheServiceBound && ! cacheBindRequested) {
			cacheBindRequested = true;
			
			intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// The cache service is also started, not only bound, so it keeps running when onStop
			// unbinds it, for example while a download is still going.
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheServiceBound && cacheService != null)
		{
			// When the bound connection survived, the cache files are switched again, because
			// onServiceConnected will not run for it.
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604918492_1ee17111ab_cache.dat");
		}
		  
		// Receivers are registered only while their field is null. onStop unregisters them and
		// sets the fields to null, so each start registers exactly one of each.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, filter);
		}
		
		if (downloaderReceiver == null) {
			// The filter includes the downloader's DOWNLOADED action, but FileDownloaderReceiver
			// only reacts to PROGRESS, CANCELLED and ERROR. Completion is shown through the cache
			// service's DOWNLOADED broadcast.
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
							filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
							filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
							filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) broadcastManager.registerReceiver(downloaderReceiver, filter);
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
			if (cacheReceiver != null) broadcastManager.registerReceiver(cacheReceiver, filter);
		}
		
		updateSeekBar();
	}

	@Override    
	public void onStop() {
		super.onStop();
		
		// The cache service is told this activity is releasing it before the unbind below.
		AudioCacheService.release(this, cacheService);
		
		// The audio connection is unbound after a request even if it never connected, and both
		// flags are cleared so the next onStart binds again.
		if (audioServiceBound || audioBindRequested)
		{
			unbindService(audioConnection);
			audioServiceBound = false;
			audioBindRequested = false;
			audioService = null;
		}
		
		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}
		
		if (audioReceiver != null) { 
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (downloaderReceiver != null) { 
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (cacheReceiver != null) { 
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Cached views are set to null so later lookups call findViewById again.
		if (statusText != null) statusText = null;
		if (seekBar != null) seekBar = null;
	}
	
	/**
	 * Lazily finds the seek bar and keeps it in the field. It returns null when the layout has
	 * none.
	 */
	private SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}
	
	/**
	 * Always finds the seek bar again, then fills it from the live service when that is prepared
	 * on this track, or else from the stored cache position. It also installs the drag listener
	 * and sets the buttons.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null) {
			boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean currentTrack = samePlaylist && audioService.currentIndex == trackIndex;
			
			// The live path uses milliseconds for both maximum and position. For example, duration
			// 1800000 and position 90000 put the thumb at one twentieth of the bar.
			if (audioService.isPrepared() && currentTrack) {
				int max = audioService.getDuration();
				
				seekBar.setMax(max);
				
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
				
				if (duration > 0)
					setTotalTimeText(FormatUtils.formatMilliseconds(duration));
				else
					setTotalTimeText("0:00");
	
				if (audioService.isPlaying()) {
					// Starts the one-second progress loop. progressUpdater keeps posting itself
					// while the service plays.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				AudioItem currentItem = null;
				if (playlist != null)
					currentItem = playlist.getItem(trackIndex);
				
				if (cacheService != null && currentItem != null) {
					int position = cacheService.getPosition(currentItem.uri);
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));						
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

			
			// Seek the player and remember the position when the user drags the seek bar
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags count. The service seeks only when it is on this track, but
					// the time text and the stored cache position are always updated, so playback
					// can later start from the dragged point.
					if (fromUser && audioService != null) {
						boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
						
						if (samePlaylist && audioService.currentIndex == trackIndex) {
							audioService.seekTo(progress);
						}
						
						setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
						
						if (cacheService != null) 
							cacheService.setPosition(getCurrentUri(), progress);
					}
				}

	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }

	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	    });
			
			// Runs only when the seek bar exists and the service is bound, so without a service
			// the buttons keep their current state.
			setControlsPlaying((audioService.isPlaying() && currentTrack));
			
		}
		
	}

	/**
	 * Pauses only when the bound service holds this playlist on the shown track. The cache status
	 * is set to PAUSED before the PAUSE intent is sent.
	 */
	private void pausePlayback() {
		boolean sameList = (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
		boolean currentTrackPlaying = false;
		
		if (sameList && (audioService.currentIndex == trackIndex)) {
			currentTrackPlaying = true;
		}
		
		if (audioService != null && playlist != null && sameList && currentTrackPlaying) {
			
			final Context context = this;
			
			if (cacheService != null) {
				cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);				
			}
			
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, context.getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}
	
	/**
	 * Returns the URI of the item at trackIndex, or an empty string when there is no playlist or
	 * no item there. The receivers check for empty extras before comparing with it.
	 */
	private String getCurrentUri()
	{
		String uri = "";
		if (playlist != null) {
			AudioItem currentItem = playlist.getItem(trackIndex);
			if (currentItem != null)
				uri = currentItem.uri;
		}
		
		return uri;
	}
	
	private void hideDownloadProgress()
	{
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}
	
	/**
	 * Despite the name, it only checks that a non-empty path equals the URI on screen. It does not
	 * ask the audio service what is playing.
	 */
	private boolean isPlayingFile(String filePathName)
	{
		boolean isSameFile = false;
		
		if (filePathName != null && filePathName.length() > 0)
		{
			isSameFile = filePathName.equals(getCurrentUri()); 
		}
		
		return isSameFile;
	}
	
	/**
	 * Does nothing for an index with no item. Otherwise it sets trackIndex and fills the title,
	 * track counter, date, description and artist views, then syncs cache status, seek bar, menu
	 * and playback state.
	 */
	private void loadTrack(int listIndex) {

		if (playlist != null) {
			AudioItem item = playlist.getItem(listIndex);
			if (item != null) {
		        trackIndex = listIndex;
		        int listCount = -1;
		        
		        String title = item.title;
		        String description = item.description;
		        String date = "";
		        
		        if (item.date != null && item.date.length() > 0) {
		        	Date mDate = DateParser.parse(item.date);
					Date now = new Date();
		        	if (mDate != null) {
						// Dates show as relative spans at one-minute resolution, for example "5
						// min. ago". A date the parser cannot read is shown as its raw text.
						date = DateUtils.getRelativeTimeSpanString(mDate.getTime(), now.getTime(), 
								60 * 1000, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
		        	}
		        	else {
		        		date = item.date;
		        	}
		        }
		        
		        TextView titleText = (TextView)findViewById(R.id.title_text);
		        if (titleText != null) {
		        	titleText.setText(title);
		        }
		        
		        TextView trackText = (TextView)findViewById(R.id.track_text);
		        
		        if (trackIndex != -1 && playlist != null) {
		        	listCount = playlist.size();
		        	
			        // The counter is 1-based: trackIndex 0 in a playlist of 12 gives the x_of_y
			        // string with 1 and 12.
			        String trackStr = getString(R.string.x_of_y, (trackIndex + 1), listCount);
		        	
		        	if (trackText != null) {
		        		trackText.setText(trackStr);
		        		trackText.setVisibility(View.VISIBLE);
		        	}
		        }
		        else {
		        	if (trackText != null)
		        		trackText.setVisibility(View.GONE);
		        }

		        TextView dateText = (TextView)findViewById(R.id.date_text);
		        if (date != null && date.length() > 0) {
		        	if (dateText != null) {
		        		dateText.setText(date);
		        		dateText.setVisibility(View.VISIBLE);
		        	}
		        }
		        else {
		        	if (dateText != null)
		        		dateText.setVisibility(View.GONE);
		        }

				TextView descriptionText = (TextView)findViewById(R.id.description_text);
		        if (descriptionText != null) {
		        	// A null description falls back to the no_description string. An empty one is
		        	// shown as empty.
		        	if (description == null)
		        		description = getString(R.string.no_description);
		        	
		        	descriptionText.setText(description);
		        }
		        
		        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		        View musicLine = findViewById(R.id.artist_line);
		        TextView artistText = (TextView)findViewById(R.id.artist_text);
		        
		        String artistName = "";
		        
		        // artistName is empty here, so the artist heading, line and text are hidden for
		        // every episode.
		        if (artistName.length() > 0) {
		        	if (artistHeading != null) {
		        		artistHeading.setVisibility(View.VISIBLE);
		        	}

		        	if (musicLine != null) {
		        		musicLine.setVisibility(View.VISIBLE);
		        	}

		        	if (artistText != null) {
		        		artistText.setText(artistName);
		        		artistText.setVisibility(View.VISIBLE);
		        	}
		        }
		        else {
		        	if (artistHeading != null) {
		        		artistHeading.setVisibility(View.GONE);
		        	}

		        	if (musicLine != null) {
		        		musicLine.setVisibility(View.GONE);
		        	}
		        	
		        	if (artistText != null) {
		        		artistText.setVisibility(View.GONE);
		        	}	
		        }

	        	updateCacheStatus(item.uri);
	        	
	        	// The download progress bar stays only while the cache service reports DOWNLOADING
	        	// for this item. Without a cache service the status is NONE and the bar is hidden.
	        	if (getDownloadStatus(item.uri) != CacheStatus.DOWNLOADING)
	        		hideDownloadProgress();
		        		        		    
	        	if (item.duration > 0) {	            
		        	setTotalTimeText(FormatUtils.formatDuration(item.duration));
		            if (getSeekBar() != null) {
		            	// item.duration is multiplied by 1000 to match the millisecond positions
		            	// used by the seek bar. For example, 1800 becomes a maximum of 1800000.
		            	getSeekBar().setMax(item.duration * 1000);
		            }
	        	}
	        	
	        	// The stored position is applied next, then the goto item, menu and playback state
	        	// are refreshed against the newly set trackIndex.
	        	updateCachedProgress(item.uri);
	        	
	        	updateGotoTrackItem();
	        	updateCacheMenuItems();
				updatePlaybackState();
				
				getString(R.string.Podcast_1604918492_1ee17111ab_activity_title);
				new StringBuilder().append("Podcast (").append(ActivityUtils.getActivityTitle(this, episodeId)).append(")");
			}
		}
	}
	
	/**
	 * Starts playback of the shown track. Local and asset items play at once. Downloadable remote
	 * items play from the cache, stream, or start a download, depending on cache state and the
	 * requested player type.
	 */
	private void playTrack(PlayerType playerType) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) { 
				// The service gets this playlist with autoplay on before any PLAY intent, so the
				// TRACK_INDEX in the intent refers to this list.
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}

			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isAsset() || item.isLocalFile()) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);	
					// Playback starts at the seek bar position, for example one the user dragged
					// to, and that position is stored first in the cache.
					int position = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
					if (cacheService != null)
						cacheService.setPosition(item.uri, position);
					setStatusText(CacheStatus.PLAYING); 
					startAudioService(intent);
				}
				else {
					
					if (!item.isLiveStream() && item.isDownloadable()) {
						if (cacheService != null) {
							if (cacheService.isCached(item.uri)) {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);	
								int position = getSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
								cacheService.setPosition(item.uri, position);
								CacheStatus status;
								String currentMediaFile = null;
								if (audioService != null) {
									AudioItem currentItem = audioService.getCurrentItem(); 
									if (currentItem != null)
										currentMediaFile = currentItem.uri;						
								}
								// If the service is already on this cached file, its streaming
								// flag decides the label. Otherwise a cached play shows PLAYING.
								if (audioService != null && isPlayingFile(currentMediaFile)) {
									if (audioService.isStreaming())
										status = CacheStatus.STREAMING;
									else
										status = CacheStatus.PLAYING;
								}							
								else {
									status = CacheStatus.PLAYING;
								}
								setStatusText(status);
								startAudioService(intent);
							}
							else if (playerType == PlayerType.STREAM) {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class); 
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);		
								int position = getSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
								cacheService.setPosition(item.uri, position);
								CacheStatus status;
								
								String currentMediaFile = null;
								if (audioService != null) {
									AudioItem currentItem = audioService.getCurrentItem(); 
									if (currentItem != null)
										currentMediaFile = currentItem.uri;						
								}
								
								// When streaming is requested but the service already plays this
								// file from local storage, PLAYING is shown instead of STREAMING.
								if (audioService != null && isPlayingFile(currentMediaFile) && audioService.isPlayingLocalFile()) {
									status = CacheStatus.PLAYING; 
								}							
								else {
									status = CacheStatus.STREAMING;
								}
								setStatusText(status);
								startAudioService(intent);
							}
							else if (isDownloadable(item.uri)) {
								String fromUri = item.uri;

								if (fromUri != null && fromUri.length() > 0) {
									if (StorageUtils.isStorageAvailable()) {
										cacheService.setPosition(item.uri, getSeekPosition());
										// The second argument is true here, where the menu
										// download actions pass false. A false return shows the
										// unable-to-start toast.
										boolean started = cacheService.download(fromUri, true);
										if (!started) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									}
									else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
                        else {
                            // A downloadable remote item cannot be handled without the cache
                            // service, so the user is told the cache is not reachable.
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
					}
				}
			}
		}
	}

    /**
     * Plays with the preferred player mode, the same path as context menu id 15.
     */
    final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			playTrack(playerMode);
			
			
			getString(R.string.Podcast_1604918492_1ee17111ab_activity_title);
		}
    }
    
    final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pausePlayback();
		}
    }
	
	private void resetSeekBar() {
		SeekBar seekBar = getSeekBar();
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}
	
	private void setCurrentTimeText(String msText) {
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null) {
			currentTimeText.setText(msText);
		}
	}
	
	private void setTotalTimeText(String msText) {
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null) {
			totalTimeText.setText(msText);
		}
	}
	
	/**
	 * STOPPED and READY clear the status line. Every other status shows its label from
	 * CacheStatus.getLabel.
	 */
	private void setStatusText(CacheStatus status) {
		
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);

		if (statusText != null) {
			if (status == CacheStatus.STOPPED ||
					status == CacheStatus.READY)
				statusText.setText("");
			else	
				statusText.setText(status.getLabel(this));
		}
	}

	private void setStatusMessage(String msText) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setText(msText);
		}
	}

	/**
	 * Returns the seek bar progress in milliseconds, or 0 when there is no seek bar.
	 */
	private int getSeekPosition() {
		int position = 0;
		if (getSeekBar() != null)
			position = getSeekBar().getProgress();
		
		return position;
	}
	
	/**
	 * Shows exactly one of play and pause, and points a tap on the buttons area at the opposite
	 * action, so tapping while playing pauses.
	 */
	private void setControlsPlaying(boolean isPlaying){
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
		
		if (buttonsView != null) buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		
		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	/**
	 * Starts the service with the intent, then binds with the same intent if not bound yet. When
	 * already bound, the seek bar is refreshed now, since no connection callback will come.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);		
		if (!audioServiceBound) {
			audioBindRequested = true;			
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else 
			updateSeekBar();
	}
	
	private CacheStatus getDownloadStatus(String filePathName) {
		return (cacheService != null) ? cacheService.getStatus(filePathName) : CacheStatus.NONE;
	}
	
        /**
         * Shows Currently Playing only when the service holds this playlist on another valid
         * track. The menu is invalidated only when visibility actually changes.
         */
        private void updateGotoTrackItem() {
		if (gotoTrackItem != null) {
			
			boolean isVisible = gotoTrackItem.isVisible();
			boolean shouldBeVisible = (audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrack());
			
			if (isVisible != shouldBeVisible) {
				gotoTrackItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

    	/**
    	 * Updates the download, cancel and delete items in place and invalidates the menu only if
    	 * one changed. onPrepareOptionsMenu then recomputes them, and there cancel also appears
    	 * for QUEUED.
    	 */
    	private void updateCacheMenuItems()
	{
    		boolean needUpdate = false;
		if (cacheService != null && playlist != null) 
        {
    			String uri = getCurrentUri();
			
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean canDelete = (currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(uri));			
		
			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				boolean shouldBeVisible = canDelete && isDownloadable(uri);
				
				if (isVisible != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					needUpdate = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = canDelete && isDownloading(uri);
				
				if (isVisible != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					needUpdate = true;
				}
			}
		
			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				boolean shouldBeVisible = (currentItem != null) && currentItem.isDownloadable() && cacheService.isCached(getCurrentUri());
				if (isVisible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					needUpdate = true;
				}
			}
        }
        else {
        	// Without a cache service or playlist all three items are hidden, since no cache
        	// status can be read.
        	if (downloadItem != null && downloadItem.isVisible()) {
        		downloadItem.setVisible(false);
        		needUpdate = true;
        	}
        	
        	if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
        		cancelDownloadItem.setVisible(false);
        		needUpdate = true;
        	}
        	
        	if (deleteItem != null && deleteItem.isVisible()) {
        		deleteItem.setVisible(false);
        		needUpdate = true;
        	}
        }
    	
    	if (needUpdate)
    		supportInvalidateOptionsMenu();
	}
    	
	private void updateCacheStatus(String uri)
	{
		if (cacheService != null) {			
			setStatusText(cacheService.getStatus(uri));
		}
	}
	
	/**
	 * Shows the position stored in the cache service for the URI. Callers use it when the audio
	 * service is not on this track.
	 */
	private void updateCachedProgress(String uri)
	{
		if (cacheService != null) {
			int position = cacheService.getPosition(uri);
			// A positive saved position is applied. A saved 0 puts the bar back to the start.
			if (position > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMilliseconds(position));
				}
			}
			else {
				resetSeekBar();
			}
		}
	}
	
	/**
	 * Applies the bound service's current state to the controls, seek bar, blinking and status
	 * line, with the same status rules as the state broadcast. It is called after loadTrack so a
	 * freshly shown episode reflects playback.
	 */
	private void updatePlaybackState() {

		if (audioService != null) {
				
			setControlsPlaying(audioService.isPlaying());
						
			AudioService.PlaybackState playbackState = audioService.getState();
			if (playbackState == AudioService.PlaybackState.Playing) {
				updateSeekBar();       			
				startBlinking();
				
				CacheStatus status = CacheStatus.PLAYING;
				String uri = getCurrentUri();
				
				CacheStatus saved = CacheStatus.NONE;
				if (cacheService != null)
					saved = cacheService.getStatus(uri);
				
				if (saved != CacheStatus.NONE)
					status = saved;
				
				setStatusText(status);
			} 
			else if (playbackState == AudioService.PlaybackState.Paused) { 
				stopBlinking();
				setStatusText(CacheStatus.PAUSED);
			} 
			else if (playbackState == AudioService.PlaybackState.Stopped) {
				resetSeekBar();
				startBlinking();
				
				CacheStatus status = CacheStatus.STOPPED;
				String uri = getCurrentUri();
				
				CacheStatus saved = CacheStatus.NONE;
				if (cacheService != null)
					saved = cacheService.getStatus(uri);
				
				if (saved != CacheStatus.NONE)
					status = saved;
						
				setStatusText(status);
				
			}
			else if (playbackState == AudioService.PlaybackState.Preparing) {
				startBlinking();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) { 
						if (item.isDownloadable()) {
							if (cacheService == null || !cacheService.isCached(item.uri)) 
								setStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}

		}		
	} // END updatePlaybackState
	
	/**
	 * Each tick flips the current time view between visible and invisible. stopBlinking leaves it
	 * as the last tick set it, and startBlinking makes it visible.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
				
		@Override
		public void run() {
			if (currentTimeText != null) {
				currentTimeText.setVisibility((blinkVisible) ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	}); // END blinkTimer class
	
    /**
     * Updates the seek bar from the service about once a second. It reposts itself only while
     * playing, so pausing or stopping ends the loop, and updateSeekBar starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				// Only moves the bar when the service is on this track. The loop keeps running for
				// other tracks so it can pick up when the screen catches up.
				boolean updateTextView = ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.currentIndex == trackIndex);
				if (updateTextView) {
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
				
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	private void stopBlinking() {
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}
	
	private void startBlinking() {
		// Blinking needs the current time view to have been looked up already, for example by
		// setCurrentTimeText. Before that, the call does nothing.
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.start();	
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A tint of -1 resolves to the toolbar theme's text color. If the theme attribute is missing,
	 * the earlier tintColor is kept. The result is applied to the icons and the text views.
	 */
	private void applyTintColor(int tintColor) {
		int finalColor = tintColor;
		
		if (finalColor == -1) {
			int themeId = ThemeUtils.getAttributeResourceId(this, com.mivorio.dev468896.app500418.R.attr.toolbar_theme);
			if (themeId != 0) {
				
				finalColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
				this.tintColor = finalColor;
				
			}
		}
		else {
			this.tintColor = finalColor;
		}
		
		ImageView playView = (ImageView) findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
		}
		
		ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
		}
		
		TextView currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setTextColor(this.tintColor);
		}
		
		TextView statusTextView = (TextView) findViewById(R.id.status_text);
		if (statusTextView != null) {
			statusTextView.setTextColor(this.tintColor);
		}
		
		TextView totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null) {
			totalTimeView.setTextColor(this.tintColor);
		}
		
		TextView trackTextView = (TextView) findViewById(R.id.track_text);
		if (trackTextView != null) {
			trackTextView.setTextColor(this.tintColor);
		}
		
		TextView dateTextView = (TextView) findViewById(R.id.date_text);
		if (dateTextView != null) {
			dateTextView.setTextColor(this.tintColor);
		}
	}
	

}
