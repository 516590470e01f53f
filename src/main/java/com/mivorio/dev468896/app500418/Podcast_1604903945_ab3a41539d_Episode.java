/*
 * Shows one episode of a playlist and lets the user play, pause, stream, rewind, download to the
 * cache, cancel a download or delete the cached file. onStart binds to AudioService and to a
 * started AudioCacheService and registers three local broadcast receivers; onStop undoes all of
 * that, so service references are null outside that window and while binding is still in progress.
 * The shared state is playlist plus selectedIndex: getCurrentUrl derives the selected item's URI
 * from them, and every receiver ignores broadcasts whose URI differs from it. loadTrack fills the
 * views for a new index, and updatePlaybackUi, updateSeekBar and updateCacheMenuItems then sync
 * the buttons, seek bar, status text and menus with the two services.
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
 * Reports itself as a home activity with the "Podcast Episode" type, and takes its title and
 * content layout from the overrides below.
 */
public class Podcast_1604903945_ab3a41539d_Episode extends MivorioActivity {

	/**
	 * Static, so every instance of this activity shares one helper; isAdEnabled asks it with the
	 * key "none".
	 */
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

	// Play button context menu item IDs
	private static final int	MENU_PLAY_AND_CACHE =	11;
	/**
	 * These IDs are only used for the long-press context menu; addMenuItem adds each at most once
	 * and onContextItemSelected dispatches on them.
	 */
	private static final int	MENU_CACHE =			12;
	private static final int	MENU_CANCEL_CACHE =		13;
	private static final int	MENU_STREAM =			14;
	private static final int	MENU_PLAY =				15;
	private static final int	MENU_PAUSE =			16;
	private static final int	MENU_STOP =				17;
	private static final int	MENU_REWIND =			18;
	private static final int	MENU_DELETE =			19;
	/**
	 * Because this is a compile-time true, the cache checks in onPrepareOptionsMenu and
	 * onCreateContextMenu reduce to their other conditions.
	 */
	private static final boolean allowCacheDownload = true;	// Does the player have caching features?
	
	/**
	 * -1 means not yet resolved; onCreate looks the index up once by class name and later restarts
	 * keep it.
	 */
	int activityIndex = -1;
	private int backgroundColor;
	/**
	 * Index into playlist of the episode on screen; -1 means none. loadTrack sets it only when the
	 * playlist has an item there, and onSaveInstanceState persists it so onStart can reload the
	 * same episode.
	 */
	private int selectedIndex = -1;

	private boolean shareEnabled = true;
	private Playlist playlist;
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver fileDownloadReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private MenuItem gotoCurrentItem, downloadItem, cancelDownloadItem, deleteItem;
	/**
	 * audioBinding is set before bindService and audioBound once the connection delivers a live
	 * service; together they stop onStart from binding twice. cacheStarted does the same job for
	 * the cache service, whose bound flag is set on connect.
	 */
	private boolean audioBinding, audioBound, cacheStarted, cacheBound;
	/**
	 * Refreshed from preferences on every onStart; the play button and the Play context item use
	 * it, while the Stream item always forces STREAM.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private SeekBar seekBar;
	private TextView totalTimeView, currentTimeView, statusText;
	private ImageButton playButton, pauseButton;
	private View buttonsView;
	private ProgressBar downloadProgress;
	private LocalBroadcastManager localBroadcastManager;
	
	/** Handler for delayed UI updates */
	private final Handler handler = new Handler();

	/** Text color */
	private int textColor = 0xDFFFFFFF;

	private PlayClickListener playClickListener = new PlayClickListener();
	/**
	 * Attached to the play button, and by setPlayPauseVisible to the buttons area while nothing is
	 * playing.
	 */
	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			playTrack(playerType);
            getString(R.string.Podcast_1604903945_ab3a41539d_activity_title);
		}
	}

	private PauseClickListener pauseClickListener = new PauseClickListener();
	/**
	 * Attached to the pause button, and to the buttons area while the selected track is playing.
	 */
	final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			pausePlayback();
		}
	}

	/**
	 * Runs once binding completes; it reconciles this activity's playlist with the service's, then
	 * refreshes the seek bar, options menu and pause blink.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The binder holds the service through a weak reference; if that reference is already
			// empty, the method returns and leaves audioBound false, so the next onStart can bind
			// again.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			if(audioService == null)
				return;
			
			// We've bound to the service, so keep its instance
			audioBound = true;
			
			// Must come after audioService is set, because updateSeekBar returns early while the
			// service is null.
			updateSeekBar();
			
			if(playlist != null)
			{
				// Use our own list, but take the service's list if it matches ours
				Playlist servicePlaylist = audioService.getPlaylist();
				if(servicePlaylist != null && servicePlaylist.size() != 0)
				{
					// When both lists are the same playlist, the service's instance is adopted so
					// that current index and playback state are shared rather than copied.
					if(playlist.isSamePlaylist(servicePlaylist))
					{
						playlist = servicePlaylist;
					}
					else if(servicePlaylist.state != PlaybackState.Preparing
							&& servicePlaylist.state != PlaybackState.Playing
							&& servicePlaylist.state != PlaybackState.Paused)
					{
						// The service has a different list which isn't active, so give it ours
						audioService.setPlaylist(playlist);
						// The service's own playlist is replaced only when it isn't preparing,
						// playing or paused, so a different playlist that is actively in use keeps
						// playing. The player type is set to the same value that newPlayIntent
						// sends.
						audioService.playerType = 2;
					}
				}
				else
				{
					// The service has no playlist, or it's empty, so just use ours
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				
				// Add a Goto Current Track option if there is one
				supportInvalidateOptionsMenu();
				
				// If this is the track the service is playing, but it's paused,
				// update UI to indicate the pause state.
				if(audioService != null && playlist.getCurrentIndex() == selectedIndex
						&& audioService.state == PlaybackState.Paused)
				{
					AudioItem currentItem = playlist.getCurrentItem();
					// Blinking starts only when the service's current item is the same as this
					// list's current item, and not merely at the same index.
					if(currentItem != null && currentItem.isSameAs(audioService.getCurrentItem()))
						startBlink();
				}
			}
			else
			{
				// No playlist from intent or saved state, so load our
				// playlist from the service if this activity matches the service playlist.
				Playlist servicePlaylist = audioService.getPlaylist();
				// Without its own list, the activity adopts the service's only when it is
				// non-empty, was set with player type 2, and names this activity class (exactly,
				// or by containing activityName). It then shows the service's current track.
				if(servicePlaylist != null 
					&& servicePlaylist.size() > 0
					&& audioService.getPlayerType() == 2)
				{
					String activityClass = Podcast_1604903945_ab3a41539d_Episode.this.getClass().getName();
					if(activityClass.equals(servicePlaylist.activityClassName) 
						|| activityClass.contains(servicePlaylist.activityName))
					{
						playlist = servicePlaylist;
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			// Clears the reference so that later code treats the service as unavailable until the
			// next bind.
			audioBound = false;
			audioService = null;
		}
	};
	
	/**
	 * Runs once the cache service is bound; it selects this activity's cache file and then shows
	 * the selected item's cache status and saved position.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			// Set even when the weak reference is already empty, so onStop still unbinds this
			// connection.
			cacheBound = true;
			
			if(audioCacheService != null)
			{
				// The same two calls run in onStart when the cache service is already bound, so
				// this pair is applied on every start whichever path is taken.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604903945_ab3a41539d_cache.dat");

				if(playlist != null)
				{
					AudioItem item = playlist.getItem(selectedIndex);
					if(item != null)
					{
						refreshCacheStatus(item.uri);

						// Show cache status or current play position
                        boolean playingSelected = audioService != null 
								&& playlist.isSamePlaylist(audioService.getPlaylist())
								&& audioService.currentIndex == selectedIndex;
						// While the service plays this exact track in this playlist, the live
						// position from updateSeekBar wins; otherwise the bookmark saved in the
						// cache is shown.
						if(!playingSelected)
						{
							// Show a seek position if not currently playing this track
							restoreSavedPosition(item.uri);
						}
					}
					// The options menu may have been built before the cache service was available,
					// so its download, cancel and delete items are recomputed now.
					updateCacheMenuItems();			
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			cacheBound = false;
			audioCacheService = null;
		}
	};
	
	/**
	 * Handle received playback and player state intents.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver 
	{
		/**
		 * Keeps the play/pause buttons, seek bar, blink and status text in step with the player,
		 * and follows the player when it moves to another track of this playlist.
		 */
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			final String action = intent.getAction();

			if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// A state counts only if it came from player type 2, the playlist's current index
				// is the shown index, and the broadcast item matches the playlist's current item.
				// Any other state resets the controls to the idle look.
				boolean playingSelected = type == 2
						&& playlist != null
						&& item != null
						&& playlist.getCurrentIndex() == selectedIndex
						&& item.isSameAs(playlist.getCurrentItem());
						
				if(!playingSelected)
				{
					// This is not the selected item
					resetSeekBar();
					setPlayPauseVisible(false);
					stopBlink();
					return;
				}
				
				// State is for the selected track
				setPlayPauseVisible(PlaybackState.valueOf(state) == PlaybackState.Playing);

				// Adjust flashing play position text and status text based on player state
				CacheStatus status;
				PlaybackState pbState = PlaybackState.valueOf(state);
				if(pbState == PlaybackState.Playing)
				{
					updateSeekBar();
					stopBlink();
					// resolveStatus prefers the cache's own status and uses PLAYING only when the
					// cache reports NONE; a downloaded file therefore shows its cache label while
					// it plays.
					status = resolveStatus(getCurrentUrl(), CacheStatus.PLAYING);
				}
				else if(pbState == PlaybackState.Paused)
				{
					startBlink();
					status = CacheStatus.PAUSED;
				}
				else if(pbState == PlaybackState.Stopped)
				{
					resetSeekBar();
					stopBlink();
					status = resolveStatus(getCurrentUrl(), CacheStatus.STOPPED);
				}
				else if (pbState == PlaybackState.Preparing)
				{
					stopBlink();
					// If not cached and player is buffering it's probably buffering a streaming track
					// so show 'Buffering' status message
					if(playlist != null)
					{
						AudioItem curItem = playlist.getItem(selectedIndex);
						if(curItem != null && curItem.isRemote()
							&& (audioCacheService == null
								|| !audioCacheService.isCached(curItem.uri)))
						{
							// The Buffering text appears only for a remote item that the cache
							// doesn't hold. The early return below leaves the status text and the
							// goto item unchanged while preparing.
							setStatusMessage(getString(R.string.buffering));
						}
					}
					
					// We're preparing, so return without updating UI
					return;
				}
				else
				{
					// Some other state, so return without updating UI
					return;
				}
				
				// Update status and nav menu item
				setStatusText(status);
				// Only a Playing state changes which track is current, so the goto item is
				// recomputed only then.
				if(pbState == PlaybackState.Playing)
					updateGotoItem();
			}
			else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				final String mediaFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// isCurrentTrack rejects null and empty file names, so position broadcasts for
				// other tracks or without a file are ignored.
				if(isCurrentTrack(mediaFile))
				{
					// The position is in milliseconds, the same unit as the seek bar and
					// formatMilliseconds; it is also saved to the cache so it survives as this
					// file's bookmark.
					int progress = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					SeekBar seekBar = getSeekBar();
					
					if(seekBar != null)
					{
						seekBar.setProgress(progress);
						setCurrentTime(FormatUtils.formatMilliseconds(progress));
					}
					
					if(audioCacheService != null)
						audioCacheService.setPosition(mediaFile, progress);
				}
			}
			else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Now playing text isn't displayed on this screen
			}
			else if("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				// We would get here if the player advances to the next track on
				// the playlist while this activity is active.
				int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);						
				// The activity follows the player to its new track only while the player uses this
				// playlist, and only when the index actually changed.
				if(trackIndex != selectedIndex && isPlaylistActive())
				{
					loadTrack(trackIndex);
				}
			}
			else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// Player errors are shown only while the activity is bound to the audio service.
				if(audioService != null)
				{
			   		setStatusText(CacheStatus.ERROR);
		   		}
			}
		}
	}
	
	/**
	 * Handle received downloader broadcasts.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver 
	{
		/**
		 * Shows download progress and the cancel or error outcome for the selected item's URI;
		 * broadcasts for other files are dropped by the URI check in each branch.
		 */
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			final String intentAction = intent.getAction();
			
			// Ignore events for other tracks
			if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(intentAction))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				
				// getCurrentUrl returns an empty string when nothing is selected; because empty or
				// missing FROM_URI values are rejected first, such a broadcast can never match.
				if(fromUri != null && fromUri.length() > 0 
					&& fromUri.equals(getCurrentUrl()))
				{
   					long soFar = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
   					long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
      				
					String status;
					// A known total shows both the "x of y" text and the progress bar; with total
					// 0 (unknown size) only the bytes received so far are shown. For example,
					// 2,000,000 of 5,000,000 bytes sets max to 5,000,000 and progress to
					// 2,000,000.
					if(total > 0)
					{
						status = context.getString(R.string.downloading_x_of_y_bytesize);
						setStatusMessage(FormatUtils.formatByteRange(context, soFar, total, status));
	   					
   						int progress = FormatUtils.toIntExact(soFar),
   							max = FormatUtils.toIntExact(total);
   						
   						// Update download Progress in media view bar
   						if(downloadProgress == null)
   							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
   						if(downloadProgress != null)
   						{
   							downloadProgress.setMax(max);
   							downloadProgress.setProgress(progress);
   							// The bar stays visible only while progress is below max, so the event
   							// where the bytes received equal the total hides it.
   							downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
   						}
		   			}
	   				else
	   				{
						status = context.getString(R.string.downloading_x_bytesize);
						setStatusMessage(FormatUtils.formatByteSize(context, soFar, status));
	   				}

	   				// Menu visibility depends on the cache status, which changes as a download
	   				// moves along, so the items are rechecked on each progress event.
	   				updateCacheMenuItems();
   				}
			}
			else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(intentAction))
			{
   				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 
					&& fromUri.equals(getCurrentUrl()))
				{
	   				// A cancelled download leaves no partial progress on screen and brings the
	   				// Download item back through updateCacheMenuItems.
	   				setStatusText(CacheStatus.CANCELLED);
	   				hideDownloadProgress();
	   				updateCacheMenuItems();
   				}
			}
			else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(intentAction))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 
					&& fromUri.equals(getCurrentUrl()))
				{
					// Display the error message
		   			String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
	   				// The service's error text is used when it sent one; otherwise the generic
	   				// ERROR label from the status enum is shown.
	   				if(message != null && message.length() > 0)
	   					setStatusMessage(context.getString(R.string.error_message, message));
	   				else
	   					setStatusText(CacheStatus.ERROR);
	   				hideDownloadProgress();
	   				updateCacheMenuItems();
   				}
			}
		}
	}
	
	/**
	 * Handle received cache update broadcasts.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver 
	{
		/**
		 * Updates the menus and status text when the cache service loads, downloads, deletes,
		 * cancels or fails for the selected item's URI.
		 */
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			final String action = intent.getAction();
			
			// Ignore events for other tracks
			if("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if(fileName != null)
				{
					// Only the two cache files this activity uses trigger a menu refresh; loads of
					// other cache files are ignored.
					if(fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604903945_ab3a41539d_cache.dat"))
					{
						// Update cache menu items
						updateCacheMenuItems();
					}
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				// Update cache menu items
   				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 
					&& fromUri.equals(getCurrentUrl()))
				{
					updateCacheMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				
				// An item already in the cache is handled like a finished download, because both
				// mean that the file is now local.
				if(fromUri != null && fromUri.length() > 0 
					&& fromUri.equals(getCurrentUrl()))
				{
					// Update cache menu items and status text
					hideDownloadProgress();
   					updateCacheMenuItems();
   					setStatusText(CacheStatus.DOWNLOADED);
   					// Records DOWNLOADED, and also the play position when the player is playing or
   					// paused at this file (see saveCacheStatus).
   					saveCacheStatus(fromUri, CacheStatus.DOWNLOADED);
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
   				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 
					&& fromUri.equals(getCurrentUrl()))
				{
					// Show the file was deleted message
					setStatusMessage(context.getString(R.string.status_deleted));
					
					// Remove the message after several seconds
					if(handler != null)
					{
						// After 4.5 s the status is worked out again: Playing or Paused from the
						// player when bound, otherwise the cache status. The runnable reads the
						// service fields when it fires, so after onStop has cleared them only
						// updateCacheMenuItems runs.
						handler.postDelayed(new Runnable()
   						{
   							@Override
   							public void run() 
   							{
   								if(audioService != null)
   								{
   									if(audioService.isPlaying())
   									{
			   							setStatusText(CacheStatus.PLAYING);
   									}
   									else if(audioService.isPaused())
   									{
				   						setStatusText(CacheStatus.PAUSED);
   									}
   									else if(audioCacheService != null)
   									{
		   								setStatusText(audioCacheService.getStatus(getCurrentUrl()));
   									}
   								}
   								else if(audioCacheService != null)
   								{
		   							setStatusText(audioCacheService.getStatus(getCurrentUrl()));
   								}
   								
   								// Remove Delete Cache menu item
   								updateCacheMenuItems();
   							}
   						}, 4500); // wait 4.5 seconds
					}

					// Display message
					Toast.makeText(Podcast_1604903945_ab3a41539d_Episode.this, 
						context.getString(R.string.downloaded_file_deleted), 
						Toast.LENGTH_LONG).show();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				// User cancelled caching
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 
					&& fromUri.equals(getCurrentUrl()))
				{
					// Show Download Cancelled message
					setStatusText(CacheStatus.CANCELLED);
					updateCacheMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				// Caching failed
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 
					&& fromUri.equals(getCurrentUrl()))
				{
					// Display the error message
		   			String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
	   				if(message != null && message.length() > 0)
	   					setStatusMessage(context.getString(R.string.error_message, message));
	   				else
	   					setStatusText(CacheStatus.ERROR);
	   				updateCacheMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				// Cache status of a file changed
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if(fromUri != null && fromUri.length() > 0 
					&& fromUri.equals(getCurrentUrl()))
				{
					// Show new status
					 String strStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					 if(strStatus != null)
					 {
						 // The string is turned back into the enum by name, so it must be one of
						 // the CacheStatus constant names.
						 CacheStatus status = CacheStatus.valueOf(strStatus);
						 setStatusText(status);
						 updateCacheMenuItems();
					 }
				}
			}
		}
	}

	/** Animates the current time text */
	private BlinkTimer blinkHelper = new BlinkTimer(
		new Runnable()
		{
			@Override
			public void run()
			{
				if(currentTimeView != null)
				{
					currentTimeView.setVisibility(blinkVisible ? View.VISIBLE
							: View.INVISIBLE);
					// blinkVisible starts false, so the first tick hides the text and the next one
					// shows it again.
					blinkVisible = !blinkVisible;
				}
			}
		});

	/** Determines when the current time text is visible. */
	private boolean blinkVisible;
	
	
	/**
	 * Moves the seek bar and the time text to the player's position while the service plays or is
	 * paused at the selected track. It reposts itself every 1000 ms only while playing, so pausing
	 * leaves one final update.
	 */
	private Runnable positionUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			// onStop nulls seekBar and audioService, so a tick that is already queued returns
			// without rescheduling, and the loop ends once the activity stops.
			if(seekBar != null && audioService != null
					&& (audioService.isPlaying() || audioService.isPaused()))
			{
				boolean playingSelected = playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& audioService.currentIndex == selectedIndex;
				
				// Update current time and seek bar
				if(playingSelected)
				{
   					int currentPosition = audioService.getPosition();
					// A position of zero or less is shown as 0:00 with the bar at its start.
					if(currentPosition > 0)
					{
						seekBar.setProgress(currentPosition);
						setCurrentTime(FormatUtils.formatMilliseconds(currentPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				
				// Call this runnable again in 1000 ms
				if(audioService.isPlaying())
					seekBar.postDelayed(positionUpdater, 1000);
			}
		}
	};
	
	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Podcast_1604903945_ab3a41539d_activity_title);
	}
	
	@Override
	public final String[] getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final boolean isHomeActivity()
	{
		return true;
	}

	@Override
	protected final boolean isAdEnabled()
	{
		// Whether ads show is decided by the shared helper for this activity; loadAds and onCreate
		// both load the banner into contentAdLayout.
		return adHelper.isEnabled(this,"none");
	}

	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final void loadAds()
	{
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		
		setActivityTitle(R.string.Podcast_1604903945_ab3a41539d_activity_title);

		// Show the playback controls
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if(controlStub != null)
		{
			// Inflates the episode controls into the stub; NO_ID lets the inflated root keep the
			// id from its own layout, so the findViewById calls below can locate its buttons.
			controlStub.setLayoutResource(R.layout.episode_controls);
			controlStub.setInflatedId(View.NO_ID);
			if (controlStub.inflate() == null)
			{
				// Remove the stub if we didn't use it.
				controlStub.setVisibility(View.GONE);
			}
		}

		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			// Long-pressing the play button, the pause button or the buttons area opens the menu
			// built in onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if(buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if(buttonsView != null)
			registerForContextMenu(buttonsView);
		
		if(activityIndex == -1)
		{
			activityIndex = ActivityUtils.indexOfActivityClass(
					this, "com.mivorio.dev468896.app500418.Podcast_1604903945_ab3a41539d");
		}
		
		// Get intent extras or saved values
		if(savedInstanceState != null)
		{
			// A newly created instance has no playlist yet, so the restored index is loaded by
			// onStart once it has fetched the playlist from the manager.
			selectedIndex = savedInstanceState.getInt("Track");
			
			// If a track was selected then load it.
			if(playlist != null && selectedIndex != -1)
			{
				loadTrack(selectedIndex);
			}
		}
		
		// Get selected track from intent
		if(playlist != null && selectedIndex == -1)
		{
			Intent intent = getIntent();
			if(intent != null)
			{
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				
				// Get the current playlist from the playlist manager
				playlist = Podcast_1604903945_ab3a41539d_PlaylistManager
						.getCurrentPlaylist();
				
				loadTrack(trackIndex);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		// Makes the hardware volume keys adjust the music stream while this screen is visible.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// -1 selects the toolbar theme's text color when the theme defines one.
		applyTextColor(-1);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		// The playlist manager's current list is used only when none was kept, so a list adopted
		// from the service or set by onNewIntent is not replaced.
		if(playlist == null) 
			playlist = Podcast_1604903945_ab3a41539d_PlaylistManager.getCurrentPlaylist();

		// Load the selected track if the activity has a playlist and a track index
		// (could have been set in onCreate from a saved state)
		if(playlist != null)
		{
			// A known index (from saved state or an earlier load) takes priority over the intent's
			// TRACK_INDEX, which is read only when nothing is selected yet.
			if(selectedIndex != -1)
			{
				loadTrack(selectedIndex);
			}
			else
			{
				// Load the track if there is one in the intent
				Intent intent = getIntent();
				if(intent != null)
				{
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if(trackIndex != -1)
						loadTrack(trackIndex);
				}
			}
		}
		
		playerType =  PodcastPreferences.getPlayerType(this);
				
    	// audioBinding is set before bindService, so a second onStart before the connection
    	// arrives won't bind again; onStop clears both flags.
    	if(!audioBound && !audioBinding)
		{
    		audioBinding = true;
    		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, 
    				getApplicationContext(),
    				AudioService.class);
    		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
    		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

    	// The cache service is started as well as bound, so it can keep running after onStop
    	// unbinds; when it is still bound, only its cache file is selected again.
    	if(!cacheBound && !cacheStarted)
		{
    		cacheStarted = true;
    		Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, 
    				getApplicationContext(),
    				AudioCacheService.class);
    		this.startService(intent);
			this.bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
    	else if(cacheBound && audioCacheService != null)
		{
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604903945_ab3a41539d_cache.dat");
		}

    	// Register the receiver for updates to the player
    	if(audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
			if(audioReceiver != null)
				localBroadcastManager.registerReceiver(audioReceiver, filter);
		}
    	
    	// Register the receiver for updates from the download manager
    	if(fileDownloadReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloadReceiver = new FileDownloaderReceiver();
			if(fileDownloadReceiver != null)
				localBroadcastManager.registerReceiver(fileDownloadReceiver, filter);
		}
    	
    	// Register the receiver for updates from the cache
    	if(cacheReceiver == null)
		{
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
			if(cacheReceiver != null)
				localBroadcastManager.registerReceiver(cacheReceiver, filter);
		}
    	
    	// Shows either the live player position or the saved bookmark for the selected item,
    	// depending on whether the service is already bound.
    	updateSeekBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the option bar if it is visible
		MenuInflater inflater = getMenuInflater();
		// The item references are kept so that updateGotoItem and updateCacheMenuItems can change
		// their visibility later without rebuilding the menu.
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// Get menu items to enable
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		// Set display and icon for Share option
		if(shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
				if(shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		// The built menu is handed to the base activity's createOptionsMenu, whose result is
		// returned.
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent i;
		String title;
		// Handle item selection
		switch(item.getItemId())
		{
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				return true;
			case R.id.goto_current_track:
				// Show the current track
				if(playlist != null)
				{
					int currentTrack = playlist.getCurrentIndex();
					if(currentTrack != -1)
					{
						loadTrack(currentTrack);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return true;
			case R.id.download:
				// When bound, the download runs through the service directly; otherwise a DOWNLOAD
				// intent starts the service, so the download doesn't depend on this activity
				// staying bound.
				if(audioCacheService != null)
				{
					audioCacheService.download(getCurrentUrl(), false);
				}
				else
				{
					// Allow downloading to continue if the activity stops
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, 
							getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case R.id.cancel_download:
				if(audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentUrl());
				}
				return true;
			case R.id.delete:
				if(audioCacheService != null)
				{
					audioCacheService.delete(getCurrentUrl());
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, 
							getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				return true;
			case R.id.stop:
				if(isPlaylistActive())
				{
					i = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, 
							getApplicationContext(),
							AudioService.class);
					startService(i);
				}
				return true;
			case R.id.rewind:
				// Rewind acts on the service's current item, which may be a different track than
				// the one shown; the seek bar is reset only when the service's index is the shown
				// one.
				if(isPlaylistActive())
				{
					audioService.seekTo(0);
					if(audioCacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if(currentItem != null)
						{
							audioCacheService.setPosition(currentItem.uri, 0);
						}
					}
					if(getSeekBar() != null)
					{
						if(isSelectedTrackPlaying())
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				return true;
			// Share text is the title, optionally followed by "(author, comments, date)" with the
			// parts present, then the URI. For example title T, author A and comments C give "T
			// (A, C) uri". A date that DateParser can't parse is left out.
			case R.id.share:
				title = getTitle().toString();
				if(playlist != null)
				{
					String shareText = "";
					AudioItem audioItem = playlist.getItem(selectedIndex);
					if(audioItem != null)
					{
						String itemTitle = audioItem.title;
						String author = audioItem.artist;
						String comments = audioItem.album;
						String date = audioItem.date;
						
						boolean hasAuthor = author != null && author.length() > 0,
								hasComments = comments != null && comments.length() > 0,
								hasDate = date != null && date.length() > 0;
						
						if(hasAuthor || hasComments || hasDate)
						{
							String text = itemTitle + " (";
							if(hasAuthor)
							{
								text += author;
								if(hasComments)
								{
									text += ", " + comments;
								}
								if(hasDate)
								{
									Date dt = DateParser.parse(date);
									if(dt != null)
										text += ", " +
											DateUtils.formatDateTime(this, dt.getTime(), 
											DateUtils.FORMAT_SHOW_DATE |
											DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							else if(hasComments)
							{
								text += comments;
								if(hasDate)
								{
									Date dt = DateParser.parse(date);
									if(dt != null)
										text += ", " +
											DateUtils.formatDateTime(this, dt.getTime(), 
											DateUtils.FORMAT_SHOW_DATE |
											DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							else if(hasDate)
							{
								Date dt = DateParser.parse(date);
								if(dt != null)
									text += DateUtils.formatDateTime(this, dt.getTime(), 
										DateUtils.FORMAT_SHOW_DATE |
										DateUtils.FORMAT_ABBREV_ALL);
							}
							itemTitle = text + ")";
						}
						shareText = itemTitle + " " + audioItem.uri;
					}
					// Without a playlist, the activity's title is shared instead of the episode
					// text.
					title = shareText;
				}
				i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				// The chosen text is wrapped in the listening_to string and sent as plain text
				// through ACTION_SEND.
				i.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		
		// Start an activity for the intent
		startActivity(i);
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedState)
	{
		super.onSaveInstanceState(savedState);
		
		// Only the selected index is saved; the playlist itself is fetched again from the playlist
		// manager in onStart.
		savedState.putInt("Track", selectedIndex);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedState)
	{
		super.onRestoreInstanceState(savedState);
	}

	@Override
	public void onStop()
	{
		super.onStop();

    	// Release references to cache
    	AudioCacheService.release(this, audioCacheService);	

    	// Unbind from the Audio Service
    	if(audioBound || audioBinding)
		{
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			audioService = null;
		}

    	// Unbind from the Audio Cache Service
    	if(cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheStarted = false;
			audioCacheService = null;
		}

		// Unregister the receiver
    	if(audioReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
    	// Unregister file download receiver
    	if(fileDownloadReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(fileDownloadReceiver);
			fileDownloadReceiver = null;
		}
		
    	// Unregister cache update receiver
    	if(cacheReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Nulling these makes later code look the views up again, and stops a queued
		// positionUpdater, which returns while seekBar is null.
		statusText = null;
		seekBar = null;
	}
	
	@Override
	public void onDestroy()
	{
		if(blinkHelper != null)
		{
			// Stops the blink timer so that it no longer runs against this activity's views after
			// destruction.
			blinkHelper.stop();
		}

		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		if(intent != null)
		{
			// Must set the Intent with setIntent instead of intent.putExtras(foo.getExtras())
			// (which throws a NullPointerException because extras are initially null):
			setIntent(intent);

			// The current playlist replaces the old one only when the manager has one; an index of
			// -1 leaves the shown track unchanged.
			Playlist newList = Podcast_1604903945_ab3a41539d_PlaylistManager.getCurrentPlaylist();
			if(newList != null)
				playlist = newList;
			
			// Show selected track
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if(trackIndex != -1)
			{
				loadTrack(trackIndex);
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Set visibility of Goto Current Track item
		if(this.gotoCurrentItem != null)
		{
			if(playlist != null && audioService != null)
			{
				boolean isOurList = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				// Goto Current Track is visible only when the service uses this playlist, the
				// playlist has a current index, and that index differs from the shown one.
				this.gotoCurrentItem.setVisible(isOurList && currentTrack != -1 && currentTrack != selectedIndex);
			}
			else
			{
				this.gotoCurrentItem.setVisible(false);
			}
		}
		
		if(allowCacheDownload && audioCacheService != null && playlist != null)
		{
			String url = getCurrentUrl();
			AudioItem item = playlist.getItem(selectedIndex);
			boolean isRemote = item != null && item.isRemote();
			// Download needs a remote item that isn't cached and whose status allows a download;
			// Cancel shows while the item is QUEUED or DOWNLOADING; Delete needs a remote item
			// that is cached.
			boolean isCacheable = isRemote
				&& !audioCacheService.isCached(url);
			if(downloadItem != null)
				downloadItem.setVisible(isCacheable && canDownload(url));
			if(cancelDownloadItem != null)
				cancelDownloadItem.setVisible(isCacheable && isQueuedOrDownloading(url));
			if(deleteItem != null)
				deleteItem.setVisible(isRemote && audioCacheService.isCached(getCurrentUrl()));
		}
		else
		{
			if(downloadItem != null)
				downloadItem.setVisible(false);
			if(cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if(deleteItem != null)
				deleteItem.setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The header is always set, but items are added only when the cache service is bound and a
		// playlist exists.
		super.onCreateContextMenu(menu, v, menuInfo);

		if(menu == null) 
			return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if(audioCacheService == null || playlist == null)
			return;
		
		AudioItem item = playlist.getItem(selectedIndex);
		// A remote, uncached item offers download actions; otherwise Play appears unless the
		// selected track is already playing. Pause and Stop need the service to be at the selected
		// track.
		if(item != null && item.isRemote()
				&& !audioCacheService.isCached(getCurrentUrl()))
		{
			// Track is not in the cache
			if(allowCacheDownload && canDownload(getCurrentUrl()))
			{
				addMenuItem(menu, MENU_PLAY_AND_CACHE, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, MENU_CACHE, R.string.audio_context_menu_download);
			}
			if(isQueuedOrDownloading(getCurrentUrl()))
			{
				addMenuItem(menu, MENU_CANCEL_CACHE, R.string.audio_context_menu_cancel_download);
			}
			CacheStatus status = getCacheStatus(getCurrentUrl());
			// Stream is offered unless the item is already streaming, downloading, downloaded,
			// playing or paused according to the cache.
			if(status != CacheStatus.STREAMING
				&& status != CacheStatus.DOWNLOADING
				&& status != CacheStatus.DOWNLOADED
				&& status != CacheStatus.PLAYING
				&& status != CacheStatus.PAUSED)
			{
				addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
			}
			if(isSelectedTrackPlaying() && audioService.isPlaying()) 
			{
				addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
			}
			if(isSelectedTrackPlaying()
				&& (audioService.isPlaying() || audioService.isPaused()))
			{
				addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
			}
		}
		else if(audioService == null)
		{
			if(!(isSelectedTrackPlaying() && audioService.isPlaying()))
			{
				addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
			}
		}
		else
		{
			if(!(isSelectedTrackPlaying() && audioService.isPlaying()))
			{
				addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
			}
			
			if(isSelectedTrackPlaying() && audioService.isPlaying()) 
			{
				addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
			}
			if(isSelectedTrackPlaying()
				&& (audioService.isPlaying() || audioService.isPaused()))
			{
				addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
			}
		}
		
		// Rewind appears only once the seek bar is past the start.
		if(seekBar != null && seekBar.getProgress() > 0)
		{
			addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
		}
		
		if(audioCacheService.isCached(getCurrentUrl()))
		{
			addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
		}
	}
	
	/**
	 * Skips IDs that already exist in the menu, so an item added from two branches appears only
	 * once.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int titleId)
	{
		if(menu.findItem(itemId) == null) 
			menu.add(0, itemId, 0, titleId);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Intent i;
		switch(item.getItemId())
		{
			case MENU_PLAY_AND_CACHE:
				if(playlist != null)
				{
					AudioItem curItem = playlist.getItem(selectedIndex);
					if(curItem != null)
					{
						// A fresh request code keeps this PendingIntent apart from earlier ones,
						// since Android matches PendingIntents by request code and intent but not
						// by extras.
						int requestCode = RequestCodes.next(); 
						PendingIntent autoplayIntent = Podcast_1604903945_ab3a41539d.buildPendingIntent(
							this, playlist, selectedIndex, 
							curItem.title, requestCode);
						if(audioCacheService != null)
						{
							// Downloads and then plays through the autoplay intent; when unbound,
							// the same request is sent as a DOWNLOAD intent with AUTOPLAY set to
							// true.
							audioCacheService.download(getCurrentUrl(), false, true, autoplayIntent);
						}
						else
						{
							// Allow downloading to continue if the activity stops
							i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
							i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
							startService(i);
						}
						getString(R.string.Podcast_1604903945_ab3a41539d_activity_title);
					}
				}
				break;
			case MENU_CACHE:
				if(audioCacheService != null)
				{
					audioCacheService.download(getCurrentUrl(), false);
				}
				else
				{
					// Allow downloading to continue if the activity stops
					i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, 
							getApplicationContext(),
							AudioCacheService.class);
					i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(i);
				}
				break;
			case MENU_CANCEL_CACHE:
				if(audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentUrl());
				}
				break;
			case MENU_STREAM:
				// Forces streaming whatever the player type preference says.
				playTrack(PlayerType.STREAM);
				getString(R.string.Podcast_1604903945_ab3a41539d_activity_title);
				break;
			case MENU_PLAY:
				playTrack(playerType);
				getString(R.string.Podcast_1604903945_ab3a41539d_activity_title);
				break;
			case MENU_PAUSE:
				// pausePlayback checks the same condition again; both guards keep a pause from
				// reaching a track that isn't shown.
				if(isSelectedTrackPlaying())
					pausePlayback();
				break;
			case MENU_STOP:
				if(isPlaylistActive())
				{
					i = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, 
							getApplicationContext(),
							AudioService.class);
					startService(i);
				}
				break;
			case MENU_REWIND:
				if(isPlaylistActive())
				{
					audioService.seekTo(0);
					if(audioCacheService != null && playlist != null)
					{
						AudioItem itemToPlay = playlist.getCurrentItem();
						if(itemToPlay != null)
						{
							audioCacheService.setPosition(itemToPlay.uri, 0);
						}
					}
					if(getSeekBar() != null)
					{
						if(isSelectedTrackPlaying())
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				break;
			case MENU_DELETE:
				if(audioCacheService != null)
				{
					audioCacheService.delete(getCurrentUrl());
				}
				else
				{
					i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, 
							getApplicationContext(),
							AudioCacheService.class);
					i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startService(i);
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

    /**
     * Applies the theme's background color to the header and controls,
     * and the text color to the content text.
     */
    @Override
    protected final void applyColors(int backgroundColor, int textColor) {
		// -1 means no background change; the text color is passed on, where -1 again means the
		// toolbar theme's color.
		if(backgroundColor != -1)
		{
			this.backgroundColor = backgroundColor;
			
			LinearLayout ll;
    		ll = (LinearLayout) findViewById(R.id.music_controls);
    		if(ll != null) 
    		{
    			ll.setBackgroundColor(this.backgroundColor);
    		}
    		ll = (LinearLayout) findViewById(R.id.episode_header);
    		if(ll != null) 
    		{
    			ll.setBackgroundColor(this.backgroundColor);
    		}
		}
		applyTextColor(textColor);
    }
    
	/**
     * Sets this activity's text-related views to the specified color.
     * 
     * <p>With -1 the color is taken from the toolbar theme, if there is one.</p>
     * 
     * @param color
     */
	private void applyTextColor(int color)
	{
		if(color == -1 )
		{
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			// A theme id of 0 means the theme has no toolbar theme, so the current textColor is
			// kept.
			if(toolbarTheme != 0)
			{
				this.textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
			}
		}
		else
		{
			this.textColor = color;
		}
		
		// Apply current color to the content only text elements
		ImageView play = (ImageView) findViewById(R.id.play);
		// SRC_IN tints the play and pause icons with the text color while keeping their shapes.
		if(play != null) play.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		ImageView pause = (ImageView) findViewById(R.id.pause);
		if(pause != null) pause.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		TextView view = (TextView) findViewById(R.id.time_current);
		if(view != null) view.setTextColor(textColor);
		TextView status = (TextView) findViewById(R.id.status_text);
		if(status != null) status.setTextColor(textColor);
		TextView timeTotal = (TextView) findViewById(R.id.time_total);
		if(timeTotal != null) timeTotal.setTextColor(textColor);
		TextView trackText = (TextView) findViewById(R.id.track_text);
		if(trackText != null) trackText.setTextColor(textColor);
		TextView dateText = (TextView) findViewById(R.id.date_text);
		if(dateText != null) dateText.setTextColor(textColor);
	}
	
	/**
	 * True when the bound service uses this playlist, at whatever track it is.
	 */
	private boolean isPlaylistActive()
	{
		return audioService != null
			&& playlist != null
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Compares the playlist's current index with the shown index; it doesn't consult the service.
	 */
	private boolean isAtSelectedTrack()
	{
		return playlist != null
			&& playlist.getCurrentIndex() == selectedIndex;
	}
	
	/**
	 * Compares the service's index with the shown index; it is true while paused or stopped too,
	 * so callers check isPlaying or isPaused when that matters.
	 */
	private boolean isSelectedTrackPlaying()
	{
		return audioService != null 
			&& playlist != null 
			&& playlist.isSamePlaylist(audioService.getPlaylist())
			&& audioService.currentIndex == selectedIndex;
	}
	
	@Override
	protected final String getActivityType()
	{
		return "Podcast Episode";
	}
	
	/**
	 * Decision order: an invalid index does nothing; local files and assets play at once; live
	 * streams and non-remote items stop here; without the cache service a toast shows; a cached
	 * file plays; STREAM plays remotely; otherwise the file is downloaded first. Each playing path
	 * stores the seek position as the item's bookmark before starting.
	 */
	private void playTrack(PlayerType type)
	{
		if(playlist == null || !playlist.isValidIndex(selectedIndex))
			return;

		if(audioService != null)
		{
			// The service gets this playlist with autoplay on before any PLAY intent, so the
			// TRACK_INDEX sent by newPlayIntent refers to this list.
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}

		AudioItem itemToPlay = playlist.getItem(selectedIndex);
		if(itemToPlay == null)
			return;

		if(itemToPlay.isLocalFile() || itemToPlay.isAsset())
		{
			// Local audio can be played right away
			int seekPosition = getSeekPosition();
			Intent i = newPlayIntent(seekPosition);
			if(audioCacheService != null)
				audioCacheService.setPosition(itemToPlay.uri, seekPosition);
			setStatusText(CacheStatus.PLAYING);
			startPlayback(i);
			return;
		}

		if(itemToPlay.isLiveStream() || !itemToPlay.isRemote())
			return;

		if(audioCacheService == null)
		{
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			return;
		}

		if(audioCacheService.isCached(itemToPlay.uri))
		{
			// Play the cached file
			int seekPosition = getSeekPosition();
			Intent i = newPlayIntent(seekPosition);
			audioCacheService.setPosition(itemToPlay.uri, seekPosition);
			// Shows STREAMING when the service is already streaming this very track, and PLAYING
			// otherwise.
			setStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)
					&& audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
			startPlayback(i);
			return;
		}

		if(type == PlayerType.STREAM)
		{
			// Stream the remote file
			int seekPosition = getSeekPosition();
			Intent i = newPlayIntent(seekPosition);
			audioCacheService.setPosition(itemToPlay.uri, seekPosition);
			setStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)
					&& audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
			startPlayback(i);
			return;
		}

		if(canDownload(itemToPlay.uri))
		{
			// Download the file first, then play it
			String url = itemToPlay.uri;
			if(url != null && url.length() > 0)
			{
				if(StorageUtils.isStorageAvailable())
				{
					audioCacheService.setPosition(itemToPlay.uri, getSeekPosition());
					// A false return means the service did not start the download, which is
					// reported with a toast; storage that isn't available also ends with a toast.
					if(!audioCacheService.download(url, true))
					{
						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
					}
					return;
				}
				Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Builds the PLAY intent with the shown index, player type 2 and the start position in
	 * milliseconds.
	 */
	private Intent newPlayIntent(int seekPosition)
	{
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, 
				getApplicationContext(),
				AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", selectedIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
		return intent;
	}

	private void startPlayback(Intent intent)
	{
		// The service is started before it is bound, so playback can continue after onStop
		// unbinds. When already bound, only the seek bar is refreshed, because the connection
		// callback won't run again.
		startService(intent);
	   	if(!audioBound)
		{
			audioBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
   			updateSeekBar();
		}
	}
	
	private void pausePlayback()
	{
		Intent i;
		if(isSelectedTrackPlaying())
		{
       		if(audioCacheService != null)
			{
   	       		// The cache status is set to PAUSED before the PAUSE intent is sent, so the label
   	       		// is ready when the state broadcast arrives.
   	       		audioCacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
			}
			i = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, 
					getApplicationContext(),
					AudioService.class);
			startService(i);
		}
	}
	
	private int getSeekPosition()
	{
		SeekBar seekBar = getSeekBar();
		
		// Without a seek bar, playback starts at position 0.
		return seekBar != null ? seekBar.getProgress() : 0;
	}
	
	private String getCurrentUrl()
	{
		if(playlist != null)
		{
			AudioItem item = playlist.getItem(selectedIndex);
			if(item != null)
				return item.uri; 
		}
		// The empty string for no selection never equals a non-empty URI, so URI filters stay
		// false while nothing is selected.
		return "";
	}
	
	private void hideDownloadProgress()
	{
		if(downloadProgress == null)
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		if(downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}
	
	private void loadTrack(int trackIndex)
	{
		// Set info and update tabs
		if(playlist == null) 
			return;
		
		// An index with no item leaves selectedIndex and the views unchanged.
		AudioItem item = playlist.getItem(trackIndex);
		if(item == null)
			return;
		
		selectedIndex = trackIndex;
		String trackTitle = item.title;
		String comments = item.description;
		String trackDate = "";
		
		if(item.date != null && item.date.length() > 0) 
		{
    		Date dt = DateParser.parse(item.date);
			Date now = new Date();
	        if(dt != null)
			{
	        	// A parseable date is shown relative to now at minute resolution in abbreviated
	        	// form; an unparseable one is shown as its raw text.
	        	trackDate = DateUtils.getRelativeTimeSpanString(
	        		dt.getTime(), 
		        	now.getTime(), 
		        	DateUtils.MINUTE_IN_MILLIS,
		        	DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			}
			else 
			{
				trackDate = item.date;
			}
		}
		
		// Display title
		TextView view = (TextView) findViewById(R.id.title_text);
		if(view != null) view.setText(trackTitle);

		// Display track number
		view = (TextView) findViewById(R.id.track_text);
		if(selectedIndex == -1 || playlist == null)
		{
			if(view != null) view.setVisibility(View.GONE);
		}
		else
		{
			if(view != null)
			{
				// The index is zero-based, so the first of 5 tracks shows through the x_of_y
				// string as 1 of 5.
				view.setText(getString(R.string.x_of_y, selectedIndex + 1, playlist.size()));
				view.setVisibility(View.VISIBLE);
			}
		}
		
		// Display date if any
		view = (TextView) findViewById(R.id.date_text);
		if(trackDate != null && trackDate.length() > 0)
		{
			if(view != null) 
			{
				view.setText(trackDate);
				view.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(view != null) view.setVisibility(View.GONE);
		}

		// Display comments
		view = (TextView) findViewById(R.id.description_text);
		if(view != null) view.setText(comments != null ? comments : getString(R.string.no_description));

		// Display author if any (episodes don't show one)
		String trackAuthor = "";
		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		view = (TextView) findViewById(R.id.artist_text);
		if(trackAuthor.length() > 0)
		{
			if(artistHeading != null) 
				artistHeading.setVisibility(View.VISIBLE);
			if(artistLine != null) 
				artistLine.setVisibility(View.VISIBLE);
			if(view != null) 
			{
				view.setText(trackAuthor);
				view.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(artistHeading != null) 
				artistHeading.setVisibility(View.GONE);
			if(artistLine != null) 
				artistLine.setVisibility(View.GONE);
			if(view != null) 
				view.setVisibility(View.GONE);
		}

		// Refresh status
		refreshCacheStatus(item.uri);
		
		// Hide progress if not downloading
		if(getCacheStatus(item.uri) != CacheStatus.DOWNLOADING)
		{
			hideDownloadProgress();
		}

		// Show track duration
		if(item.duration > 0)
		{
			setTotalTime(FormatUtils.formatDuration(item.duration));
			// The seek bar works in milliseconds, so the item's duration is multiplied by 1000; a
			// duration of 1800 gives a max of 1,800,000.
			if(getSeekBar() != null)
				seekBar.setMax(item.duration * 1000);
		}

		// Show last play position
		restoreSavedPosition(item.uri);
		
		// Update option menu if this isn't the current item
		updateGotoItem();
		
		// Update cache menu options
		updateCacheMenuItems();
		
		// Update seek bar and seek position based on player state and status
		updatePlaybackUi();

		getString(R.string.Podcast_1604903945_ab3a41539d_activity_title);
		
		new StringBuilder("Podcast (").append(
			ActivityUtils.getActivityTitle(
					this, activityIndex)).append(")");
	}
	
	private boolean isCurrentTrack(String uri)
	{
		// Rejects null and empty URIs before comparing, so a broadcast without a file never
		// matches even when no item is selected.
		return uri != null && uri.length() > 0
			&& uri.equals(getCurrentUrl());
	}
	
	private boolean isQueuedOrDownloading(String uri)
	{
		if(audioCacheService == null) 
			return false;
		
		// A null cache service counts as not queued and not downloading.
		CacheStatus status = audioCacheService.getStatus(uri);
		return status == CacheStatus.QUEUED
			|| status == CacheStatus.DOWNLOADING;
	}
	
	private CacheStatus getCacheStatus(String uri)
	{
		return audioCacheService != null ? 
		audioCacheService.getStatus(uri) :
			CacheStatus.NONE;
	}
	
	private boolean canDownload(String uri)
	{
		if(audioCacheService == null) 
			return false;

		CacheStatus status = audioCacheService.getStatus(uri);
		// Any other status, including NONE, CANCELLED and ERROR, allows a new download; without
		// the cache service nothing can be downloaded.
		return status != CacheStatus.QUEUED
			&& status != CacheStatus.DOWNLOADING
			&& status != CacheStatus.DOWNLOADED
			&& status != CacheStatus.PLAYING;
	}
	
	private boolean isDownloading(String uri)
	{
		if(audioCacheService == null) 
			return false;
		
		CacheStatus status = audioCacheService.getStatus(uri);
		// Unlike isQueuedOrDownloading, a QUEUED item returns false here.
		return status == CacheStatus.DOWNLOADING;
	}

	/**
	 * Stores the status of a cached file, with the current play position if there is one.
	 */
	private void saveCacheStatus(String url, CacheStatus status)
	{
		if(url != null && audioCacheService != null && playlist != null)
		{
			// The position is asked from the bound service. Unless it is playing or paused at this
			// file, only the status is saved.
			AudioItem serviceItem = audioService != null ? audioService.getCurrentItem() : null;
			// -1 marks that there is no position to save. For example, when the player is paused
			// at this URL at 120000 ms, both the status and 120000 are stored; otherwise only the
			// status is stored.
			int position = serviceItem != null && url.equals(serviceItem.uri)
					&& (audioService.isPlaying() || audioService.isPaused())
					? audioService.getPosition() : -1;
			if(position != -1)
				audioCacheService.setPositionAndStatus(url, position, status);
			else
				audioCacheService.setStatus(url, status);
		}
	}
	
	/**
	 * Applies the service's current state to the buttons, seek bar, blink and status text, much
	 * like the STATE_CHANGED branch of the receiver, but without checking that the service is at
	 * the shown track.
	 */
	private void updatePlaybackUi()
	{
		if(audioService == null)
			return;
		
		// Show the pause button while playing
		boolean showPause = audioService != null && audioService.isPlaying();
		setPlayPauseVisible(showPause);
		
		PlaybackState state = audioService.getState();
		CacheStatus status = CacheStatus.NONE;
		// Adjust flashing play position text and status text based on player state
		if (state == PlaybackState.Playing)
		{
			updateSeekBar();
			stopBlink();
			// resolveStatus keeps the cache status unless it is NONE; a DOWNLOADED item reads as
			// downloaded while it plays.
			status = resolveStatus(getCurrentUrl(), CacheStatus.PLAYING);
		}
		else if (state == PlaybackState.Paused)
		{
			startBlink();
			status =  CacheStatus.PAUSED;
		}
		else if (state == PlaybackState.Stopped)
		{
			resetSeekBar();
			stopBlink();
			status = resolveStatus(getCurrentUrl(), CacheStatus.STOPPED);
		} 
		else if (state == PlaybackState.Preparing)
		{
			stopBlink();
			// If not cached and player is buffering it's probably buffering a streaming track
			// so show 'Buffering' status message
			if(playlist != null)
			{
				AudioItem curItem = playlist.getItem(selectedIndex);
				if(curItem != null && curItem.isRemote()
					&& (audioCacheService == null
						|| !audioCacheService.isCached(curItem.uri)))
				{
					setStatusMessage(getString(R.string.buffering));
				}
			}
			// The early returns leave the status set by refreshCacheStatus in place for Preparing
			// and for unlisted states.
			return;
		}
		else
		{
			// Some other state, so return without updating UI
			return;
		}
		
		// Update status
		setStatusText(status);
	}
	
	private CacheStatus resolveStatus(String uri, CacheStatus defaultStatus)
	{
		// Returns the cache status for the URI, and defaultStatus when the cache says NONE or
		// isn't bound; for example NONE with STOPPED yields STOPPED, which setStatusText shows as
		// blank.
		CacheStatus status = audioCacheService != null ?
			audioCacheService.getStatus(uri)
				: CacheStatus.NONE;
			
		if(status == CacheStatus.NONE)
		{
			status = defaultStatus;
		}
		
		return status;
	}
	
	/**
	 * Brings the download, cancel and delete item visibility in line with the selected item's
	 * cache state, and invalidates the menu only when some visibility actually changed.
	 */
	private void updateCacheMenuItems()
	{
		boolean refreshMenu = false;
		
		if(audioCacheService == null || playlist == null)
		{
			// Remove the menu options
			if(downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				refreshMenu = true;
			}
			if(cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				refreshMenu = true;
			}
			if(deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				refreshMenu = true;
			}
		}
		else
		{
			String url = getCurrentUrl();
			AudioItem item = playlist.getItem(selectedIndex);
			boolean isRemote = item != null && item.isRemote();
			boolean isCacheable = isRemote
				&& !audioCacheService.isCached(url);
			if(downloadItem != null)
			{
				boolean showEnabled = isCacheable && canDownload(url);
				if(downloadItem.isVisible() != showEnabled)
				{
					downloadItem.setVisible(showEnabled);
					refreshMenu = true;
				}
			}
			if(cancelDownloadItem != null)
			{
				// Cancel here follows isDownloading alone, so a QUEUED item shows Cancel only
				// after the next onPrepareOptionsMenu.
				boolean showEnabled = isCacheable && isDownloading(url);
				if(cancelDownloadItem.isVisible() != showEnabled)
				{
					cancelDownloadItem.setVisible(showEnabled);
					refreshMenu = true;
				}
			}
			if(deleteItem != null)
			{
				boolean showEnabled = isRemote && audioCacheService.isCached(getCurrentUrl());
				if(deleteItem.isVisible() != showEnabled)
				{
					deleteItem.setVisible(showEnabled);
					refreshMenu = true;
				}
			}
		}
		
		if(refreshMenu)
		{
			supportInvalidateOptionsMenu();
		}
	}

	private SeekBar getSeekBar()
	{
		// Looked up lazily, because onStop nulls the field; callers that then use the seekBar
		// field directly rely on this call having filled it.
		if(seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		return seekBar;
	}

	/**
	 * Updates the seek bar based on the current or saved position.
	 */
	private void updateSeekBar()
	{
		// Always looked up again rather than cached, then left unchanged when the service isn't
		// bound.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if(seekBar == null || audioService == null) 
			return;
		
		boolean playingSelected = playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == selectedIndex;

		// Are we playing the current item?
		if(!audioService.isPrepared() || !playingSelected)
		{
			// Show cached position
			AudioItem item = playlist != null
				? playlist.getItem(selectedIndex)
					: null;

			if(audioCacheService != null && item != null)
			{
				int bookmark = audioCacheService.getPosition(item.uri);
				
				// Update SeekBar and current time 
				if(bookmark > 0)
				{
					seekBar.setProgress(bookmark);
					setCurrentTime(FormatUtils.formatMilliseconds(bookmark));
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
		else
		{
			// Max comes from the service's duration in milliseconds, replacing the value that
			// loadTrack derived from the item.
			seekBar.setMax(audioService.getDuration());
			
			int playingPosition = audioService.getPosition();
			
			// Update SeekBar and current time 
			if(playingPosition > 0)
			{
				seekBar.setProgress(playingPosition);
				setCurrentTime(FormatUtils.formatMilliseconds(playingPosition));
			}
			else
			{
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}

			// Display total time
			int currentSongLength = audioService.getDuration();
			if(currentSongLength > 0)
			{
				setTotalTime(FormatUtils.formatMilliseconds(currentSongLength));
			}
			else
			{
				setTotalTime("0:00");
			}

			// Update seek bar whenever song position changes
			if(audioService.isPlaying())
				seekBar.postDelayed(positionUpdater, 1000);
		}
		
		// Seek when the user moves the seek bar
		seekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() 
		        {
				    @Override
				    public void onProgressChanged(SeekBar bar, 
				    		int progress, boolean fromUser)
				    {
				    	if(fromUser && audioService != null)
				    	{
							boolean playingSelected = playlist != null
									&& playlist.isSamePlaylist(audioService.getPlaylist())
									&& audioService.currentIndex == selectedIndex;
							
							// Move to new position
							if(playingSelected)
							{
				    			audioService.seekTo(progress);
							}
							
							setCurrentTime(FormatUtils.formatMilliseconds(progress));
							if(audioCacheService != null)
								audioCacheService.setPosition(getCurrentUrl(), progress);
				    	}
				    }

		        	@Override
		        	public void onStartTrackingTouch(SeekBar bar)
		        	{
				    }

				    @Override
				    public void onStopTrackingTouch(SeekBar bar)
				    {
				    }
		        });		
		
		// The pause button shows only when the service is playing and is at the shown track of
		// this playlist.
		setPlayPauseVisible(audioService.isPlaying() && playingSelected);
	}

	private void resetSeekBar()
	{
		// Resets to 0:00 even when no seek bar is found, because the time text is updated
		// separately.
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * Shows the pause button and hides the play button if set true,
	 * or the inverse if set false.
	 * 
	 * @param playing Determines which button image is visible
	 */
	private void setPlayPauseVisible(boolean playing)
	{
		// Show the corresponding button
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		// The views are found lazily, so this works before onCreate has kept references and after
		// the stub is inflated.
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);

		// Clicking the button area pauses while playing and plays otherwise
		if(buttonsView != null)
			buttonsView.setOnClickListener(playing ? pauseClickListener
				: playClickListener);
		
		if (playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	private void setCurrentTime(final String time)
	{
		// The view is looked up on first use and cached; calls made before it exists are dropped.
		if(currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		
		if(currentTimeView != null)
			currentTimeView.setText(time);
	}
	
	private void setTotalTime(final String time)
	{
		if(totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		
		if(totalTimeView != null)
			totalTimeView.setText(time);
	}
	
	private void setStatusText(final CacheStatus status)
	{
		if(statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		
		if(statusText != null)
		{
			// STOPPED and READY show blank text; every other status shows its label from getLabel.
			if(status == CacheStatus.STOPPED
				|| status == CacheStatus.READY)
			{
				statusText.setText("");
			}
			else
			{
				statusText.setText(status.getLabel(this));
			}
		}
	}
	
	private void setStatusMessage(final String message)
	{
		if(statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		
		if(statusText != null)
		{
			// Shows free text, such as byte counts or error messages, in place of a status label.
			statusText.setText(message);
		}
	}

	private void refreshCacheStatus(String fileName)
	{
		// Without the cache service the current text is left unchanged.
		if(audioCacheService != null)
			setStatusText(audioCacheService.getStatus(fileName));
	}

	/**
	 * Shows the saved play position of the file on the seek bar.
	 */
	private void restoreSavedPosition(String fileName)
	{
		// A positive bookmark moves the seek bar and time text to it; zero, or a missing seek bar,
		// resets to 0:00. Without the cache service nothing changes.
		if(audioCacheService != null)
		{
			int bookmark = audioCacheService.getPosition(fileName);
			if(bookmark > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(bookmark);
				setCurrentTime(FormatUtils.formatMilliseconds(bookmark));
			}
			else
			{
				resetSeekBar();
			}
		}
	}

	private void updateGotoItem()
	{
		// Show menu option for Goto Current Track if not on current track
		if(gotoCurrentItem != null)
		{	
			boolean shouldBeVisible = false;
					
			// Visible only while the service uses this playlist and its current index differs from
			// the shown one; the menu is invalidated only when visibility changes.
			if(audioService != null 
				&& selectedIndex != -1
				&& isPlaylistActive())
			{
				if(!isAtSelectedTrack())
				{
					shouldBeVisible = true;
				}
			}
			if(gotoCurrentItem.isVisible() != shouldBeVisible)
			{
				gotoCurrentItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/** Starts blinking the current time text. */
	private void startBlink()
	{
		if(blinkHelper != null)
		{
			// Used only for the Paused state, so that the current time text flashes while playback
			// is held.
			blinkHelper.start();
		}
	}
	
	/** Stops blinking and leaves the current time text visible. */
	private void stopBlink()
	{
		// Stops the timer only when the time view has been found, then forces the view visible so
		// that a stop mid-blink can't leave it hidden.
		if(blinkHelper != null && currentTimeView != null)
		{
			blinkHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
}
