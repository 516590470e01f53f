/*
 * Shows one episode of a playlist and lets the user play, pause, stop, rewind, seek, download,
 * cancel a download and delete a downloaded file. In onStart the activity binds to an audio
 * playback service and an audio cache service and registers three local broadcast receivers;
 * onStop unbinds and unregisters them. The shared state is the playlist, trackIndex and the two
 * service references, which stay null until their connection callbacks run, so nearly every method
 * checks them first. Most screen updates arrive as broadcasts, which are ignored unless their URI
 * matches the shown track. The seek position is kept in milliseconds and copied into the cache
 * service, so an episode can resume where it stopped.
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

public class Podcast_1604905651_0c50421e08_Episode extends MivorioActivity
{
	/**
	 * Handles broadcasts from the audio service. A state change updates this screen only when it
	 * concerns the track shown here. Otherwise the controls drop back to a not-playing look.
	 * Position, track-change and error broadcasts each have their own checks.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String sPlaybackState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// All four conditions must hold: the player type is 2 (the value playTrack and the
				// service connection assign), the playlist's current index equals trackIndex, and
				// the broadcast item matches the playlist's current item. If another screen or
				// another track is active, the else branch runs instead.
				if ((playerType == 2) && (playlist != null) && (currentItem != null) && (playlist.getCurrentIndex() == trackIndex) && (currentItem.isSameAs(playlist.getCurrentItem())))
				{
					// PlaybackState.valueOf throws if the STATE extra is missing or is not an
					// exact constant name, so senders must send the enum name unchanged.
					updatePlayPauseButtons(AudioService.PlaybackState.valueOf(sPlaybackState) == AudioService.PlaybackState.Playing);
					if (AudioService.PlaybackState.valueOf(sPlaybackState) == AudioService.PlaybackState.Playing)
					{
						// setupSeekBar re-reads the duration and position from the service and
						// schedules progressUpdater. Without this call the bar's maximum could
						// still hold the value from showTrack, and the once-a-second refresh would
						// not start.
						setupSeekBar();

						startBlink();

						// getStatusOrDefault lets a cache status such as DOWNLOADED win over
						// PLAYING. PLAYING appears only when the cache reports NONE or the cache
						// service is not bound.
						showStatus(getStatusOrDefault(getCurrentUri(), CacheItem.CacheStatus.PLAYING));
					}
					else if (AudioService.PlaybackState.valueOf(sPlaybackState) == AudioService.PlaybackState.Paused)
					{
						// Pausing stops the blink timer, so the time text keeps whatever
						// visibility the last tick left it in.
						stopBlink();

						showStatus(CacheItem.CacheStatus.PAUSED);
					}
					else if (AudioService.PlaybackState.valueOf(sPlaybackState) == AudioService.PlaybackState.Stopped)
					{
						// A stopped track shows the bar at 0:00. The cache status, if it is not
						// NONE, replaces the plain STOPPED label.
						resetSeekBar();

						startBlink();

						showStatus(getStatusOrDefault(getCurrentUri(), CacheItem.CacheStatus.STOPPED));
					}
					else if (AudioService.PlaybackState.valueOf(sPlaybackState) == AudioService.PlaybackState.Preparing)
					{
						// While preparing, "buffering" is shown only for a downloadable item that
						// is not yet in the cache. A cached item, or one that cannot be
						// downloaded, keeps its current status text.
						startBlink();
						
						if ((playlist != null) && (playlist.getItem(trackIndex) != null) && playlist.getItem(trackIndex).isDownloadable())
						{
							if ((cacheService == null) || !cacheService.isCached(playlist.getItem(trackIndex).uri))
								setStatusText(getString(R.string.buffering));
						}						
					}
					
					if (AudioService.PlaybackState.valueOf(sPlaybackState) == AudioService.PlaybackState.Playing)
						updateGotoItem();	// We may have to turn on goto current track menu item
				}
				else
				{
					// The broadcast is about another track or another player, so this screen shows
					// its own track as idle: the bar is at zero and the play button is visible.
					resetSeekBar();
					updatePlayPauseButtons(false);
					startBlink();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				String sCurrentFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// isCurrentFile rejects null and empty names. A broadcast therefore cannot match
				// when no track is shown and getCurrentUri returns an empty string.
				if (isCurrentFile(sCurrentFile))
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

					if (getSeekBar() != null)
					{
						// The position is in milliseconds, the same unit as the bar's maximum,
						// which comes from getDuration or from duration * 1000 in showTrack.
						seekBar.setProgress(seekPosition);
						setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
					}

					// Update cache service with current position
					if (cacheService != null)
						cacheService.setPosition(sCurrentFile, seekPosition);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// No now-playing text is shown on this screen
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				// This local variable hides the field with the same name, so the comparison below
				// reaches the field through the outer-class this.
				int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// The screen switches to the new track only when the service is running this same
				// playlist. A missing TRACK_INDEX extra arrives as -1, which still differs from
				// any shown index, so showTrack gets -1 and does nothing unless the playlist has
				// an item at that index.
				if (trackIndex != Podcast_1604905651_0c50421e08_Episode.this.trackIndex && isPlaylistActive())
					showTrack(trackIndex);
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			if (audioService != null)
			showStatus(CacheItem.CacheStatus.ERROR);
		}
	}

	/**
	 * Turns file-downloader broadcasts into progress text and a progress bar for the shown track,
	 * and ignores those for any other URI. Each handled action ends with updateMenuItems, so the
	 * download, cancel and delete items follow the new state.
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
				if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUri())))
				{
					long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// When the total size is known, the text reads "x of y" and the bar is
					// updated. When the total is 0 or less, only the bytes received so far are
					// shown and the bar keeps its last state.
					if (totalBytes > 0)
					{
						setStatusText(FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
						
						// ProgressBar takes int values, so the long byte counts are converted
						// before being used as max and progress.
						int monitorProgress = FormatUtils.toIntExact(progressBytes);
						int monitorTotal = FormatUtils.toIntExact(totalBytes);
						
						// The bar is looked up once and then kept in the field.
						// hideDownloadProgress shares the same field.
						if (downloadProgress == null)
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);

						if (downloadProgress != null)
						{
							downloadProgress.setMax(monitorTotal);
							downloadProgress.setProgress(monitorProgress);

							// The bar hides itself once progress reaches the total. For example,
							// 5000000 of 5000000 bytes sets it to GONE, and 4000000 of 5000000
							// keeps it visible.
							downloadProgress.setVisibility(monitorProgress < monitorTotal ? View.VISIBLE : View.GONE);
						}
					}
					else
						setStatusText(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));

					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUri())))
				{
					showStatus(CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();

					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUri())))
				{
					String errMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					// A non-empty message from the downloader is shown inside the error_message
					// format. An empty or missing message falls back to the generic ERROR label.
					if ((errMessage != null) && (errMessage.length() > 0))
					{
						setStatusText(context.getString(R.string.error_message, errMessage));
					}
					else
						showStatus(CacheItem.CacheStatus.ERROR);
					hideDownloadProgress();

					updateMenuItems();
				}
			}
		}
	}

	/**
	 * pausePlayback does its own check that the service is on this track, so a click while another
	 * track plays does nothing.
	 */
	private class PauseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			pausePlayback();
		}
	}

	// Starts playback in the preferred play mode
	private class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// playMode starts as STREAM and is replaced by the stored preference in every onStart.
			playTrack(playMode);
			getString(R.string.Podcast_1604905651_0c50421e08_activity_title);
		}
	}

	/**
	 * Keeps the status text and the download menu items in step with the cache service for the
	 * shown URI. LOADED is the exception: it is matched by the name of the cache file that
	 * finished loading, not by URI.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only the two cache files loaded by cacheConnection and onStart trigger a menu
				// refresh, because menu visibility depends on their contents.
				if ((file != null) && (file.equals("audio_cache.dat") || file.equals("Podcast_1604905651_0c50421e08_cache.dat")))
					updateMenuItems();
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUri())))
				{
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUri())))
				{
					hideDownloadProgress();

					updateMenuItems();

					showStatus(CacheItem.CacheStatus.DOWNLOADED);

					// Marks the entry DOWNLOADED in the cache. When this track is the one the
					// service is playing, the live position is saved in the same call.
					if ((fromUri != null) && (cacheService != null) && (playlist != null))
					{
						// A position of -1 means no audio service on this track. In that case only
						// the status is updated and the stored position is kept.
						int seekPosition = isCurrentPlaying() ? audioService.getPosition() : -1;
						if (seekPosition != -1)
							cacheService.setPositionAndStatus(fromUri, seekPosition, CacheItem.CacheStatus.DOWNLOADED);
						else
							cacheService.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUri())))
				{
					// The "deleted" text stays for 4500 ms. Then the runnable works out the status
					// again from the live playback state or from the cache.
					setStatusText(context.getString(R.string.status_deleted));

					// Set timer to clear status text
					if (handler != null)
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								// The order of checks matters: a file deleted while it is still
								// playing reads PLAYING, a paused one reads PAUSED, and only an
								// idle track falls back to its cache status.
								if (audioService != null)
								{
									if (audioService.isPlaying())
										showStatus(CacheItem.CacheStatus.PLAYING);
									else if (audioService.isPaused())
										showStatus(CacheItem.CacheStatus.PAUSED);
									else if (cacheService != null)
										showStatus(cacheService.getStatus(getCurrentUri()));
								}
								else
								if (cacheService != null)
									showStatus(cacheService.getStatus(getCurrentUri()));

								// Deleting makes the item uncached, so the download item may need
								// to show again after the delay.
								updateMenuItems();
							}
						}, 4500);

					Toast.makeText(Podcast_1604905651_0c50421e08_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUri())))
				{
					showStatus(CacheItem.CacheStatus.CANCELLED);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(getCurrentUri())))
				{
					String errMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if ((errMessage != null) && (errMessage.length() > 0))
						setStatusText(context.getString(R.string.error_message, errMessage));
					else
						showStatus(CacheItem.CacheStatus.ERROR);
					updateMenuItems();
				}
			}		
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				String fromFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if ((fromFile != null) && (fromFile.length() > 0) && (fromFile.equals(getCurrentUri())))
				{
					String sStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (sStatus != null)
					{
						// valueOf throws for a name that is not a CacheStatus constant. A null
						// STATUS extra is skipped by the check above.
						CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(sStatus);
						showStatus(status);

						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Gates the download entries in the context menu and in onPrepareOptionsMenu. Being static, it
	 * is shared by every instance of this activity.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * One ad helper shared by all instances; isAdEnabled asks it with the key "none".
	 */
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloadReceiver;

	/**
	 * True only between a successful onServiceConnected and the next disconnect or onStop.
	 */
	private boolean audioServiceBound;
	/**
	 * Set when bindService is called and cleared in onStop. Together with audioServiceBound it
	 * keeps onStart from binding twice and makes onStop unbind even if the connection never
	 * completed.
	 */
	private boolean audioBindRequested;
	/**
	 * Null until connected and again after disconnect or onStop, so every use is guarded.
	 */
	private AudioService audioService;
	private boolean cacheServiceBound;
	private boolean cacheBindRequested;
	/**
	 * Null until cacheConnection runs and after onStop. Actions taken before that send start
	 * intents instead of calling the service.
	 */
	private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * The blink phase, flipped on every timer tick.
	 */
	private boolean blinkVisible;

	/**
	 * Filled in onCreate from ActivityUtils.indexOfActivityClass; -1 means it has not been looked
	 * up yet.
	 */
	int episodeCode = -1;
	private int headerColor;
	private LocalBroadcastManager broadcastManager;
	/**
	 * When the service already holds an equivalent playlist, this field is replaced by the
	 * service's own instance, so current index and state are read from the list the service uses.
	 */
	private Playlist playlist;
	/**
	 * Index of the shown item, or -1 when none is shown. onSaveInstanceState saves it under
	 * "Track".
	 */
	private int trackIndex = -1;

	/**
	 * Captured in onCreateOptionsMenu and null until the menu exists, which is why updateGotoItem
	 * and updateMenuItems check them.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * The views below are looked up lazily and kept. onStop clears statusText and seekBar so the
	 * next start looks them up again.
	 */
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View controlsView;

	private boolean showShareAction = true;
	/**
	 * Read from preferences in onStart. STREAM plays without downloading; any other mode downloads
	 * first in playTrack.
	 */
	private PlayerType playMode = PlayerType.STREAM;

	/**
	 * Created on the thread that builds the activity, so the delayed status reset after a delete
	 * runs on that same thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * The fallback tint, kept when applyThemeColor(-1) finds no toolbar_theme attribute in the
	 * theme.
	 */
	private int themeColor = -536870913;
	/**
	 * updatePlayPauseButtons swaps these listeners onto the controls container to match the
	 * playback state.
	 */
	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener(); 
	
	// Callbacks for service binding, passed to bindService()
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The binder is unwrapped through its reference. A null result returns early and
			// leaves audioServiceBound false.
			audioService = (AudioService)((WeakBinder)service).reference.get();
			if (audioService == null)
				return;

			audioServiceBound = true;

			// Setting up the bar here lets a track that is already playing show its live position
			// as soon as the connection arrives.
			setupSeekBar();

			if (playlist != null)  // Has an episode been selected?
			{
				// Check if there is a playlist available
				Playlist activePlaylist = audioService.getPlaylist();

				// If the service holds an equivalent playlist, this screen adopts the service's
				// instance. If it holds a different, non-empty one, this screen's playlist
				// replaces it only while the service is not preparing, playing or paused. That
				// way, opening this screen does not take over a list that is still being played.
				if ((activePlaylist != null) && (activePlaylist.size() != 0))
				{
					if (playlist.isSamePlaylist(activePlaylist))
					{
						// Replace with active playlist
						playlist = activePlaylist;
					}
					else
					{
						// Re-assign playlist if the service is not already actively playing/preparing/paused
						if ((activePlaylist.state != AudioService.PlaybackState.Preparing) && (activePlaylist.state != AudioService.PlaybackState.Playing) && (activePlaylist.state != AudioService.PlaybackState.Paused))
						{
							// playerType 2 is the value the receivers and the else branch below
							// test for when deciding whether playback belongs to this screen.
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				}
				else  // no active playlist available
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
	
				// Rebuilding the menu lets onPrepareOptionsMenu recompute the goto-current-track
				// item for the adopted or assigned playlist.
				supportInvalidateOptionsMenu();

				if ((audioService != null) && (playlist.getCurrentIndex() == trackIndex))
				{
					// When the service is paused on exactly the item shown here, the blink is
					// stopped, matching the Paused branch of the receiver.
					if (audioService.state == AudioService.PlaybackState.Paused)
					{
						AudioItem item = playlist.getCurrentItem();
						if (item != null)
						{
							if (item.isSameAs(audioService.getCurrentItem()))
							{
								// This is the current item
								stopBlink();
							}
						}
					}
				}
			}
			else  // No episode track has been selected yet, find out what is playing
			{
				// See if there is a playlist available
				Playlist activePlaylist = audioService.getPlaylist();

				// With no track chosen yet, the screen follows the service only if its playlist is
				// non-empty, its player type is 2, and the playlist names this activity by exact
				// class name or by a substring of it.
				if ((activePlaylist != null) && (activePlaylist.size() > 0) && (audioService.getPlayerType() == 2))  
				{
					// See if it is from this activity
					String clsName = Podcast_1604905651_0c50421e08_Episode.this.getClass().getName();
					if (clsName.equals(activePlaylist.activityClassName) || (clsName.contains(activePlaylist.activityName)))
					{
						playlist = activePlaylist;

						// Shows whatever track the service's playlist marks as current.
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			audioServiceBound = false;
			audioService = null;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// cacheServiceBound is set even when the reference is null, so onStop still unbinds
			// this connection.
			cacheService = (AudioCacheService)((WeakBinder)service).reference.get();

			cacheServiceBound = true;

			if (cacheService != null)
			{
				// The shared audio cache file is merged first and the podcast file is selected
				// second; onStart's already-bound branch repeats the same order.
				cacheService.mergeAndDelete("audio_cache.dat");  // load audio cache items
				cacheService.setCurrentFile("Podcast_1604905651_0c50421e08_cache.dat");  // load podcast cache items

				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						updateStatusFor(audioItem.uri);
						
						// Only restore previous progress if service is not currently playing this track
						boolean isCurrent = false;
						// The saved position is restored only when the service is not on this
						// track. Otherwise the live position set by setupSeekBar would be replaced
						// by an older saved one.
						if (audioService != null)
							isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
						if (!isCurrent)
							restoreCachedProgress(audioItem.uri);  // Set seek position to previous position
					}

					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			cacheServiceBound = false;
			cacheService = null;
		}
	};
	
	/**
	 * Each tick first shows or hides the time text according to blinkVisible, then flips the flag,
	 * so the text alternates between visible and invisible. Ticks do nothing until setCurrentTime
	 * has found the view.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeText != null)
			{
				if (blinkVisible)
					currentTimeText.setVisibility(View.VISIBLE);
				else
					currentTimeText.setVisibility(View.INVISIBLE);
	
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Polls the service once a second while it plays, filling the gaps between POSITION_CHANGED
	 * broadcasts. A missing bar or service, or a service that is neither playing nor paused, ends
	 * the loop without scheduling again.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if ((seekBar == null) || (audioService == null))
				return;

			if (!audioService.isPlaying() && !audioService.isPaused())
				return;

			boolean isCurrent = false;
			if (playlist != null)
				isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
			
			// The bar moves only when the service is on this track. The loop still schedules
			// itself while the service plays, so it picks up again if the user switches back to
			// the playing track.
			if (isCurrent)
			{
				int currentPos = audioService.getPosition();

				// A position of 0 or less shows as the start, 0:00.
				if (currentPos > 0)
				{
					seekBar.setProgress(currentPos);
					setCurrentTime(FormatUtils.formatMilliseconds(currentPos));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}

			if (audioService.isPlaying())
			{
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	/**
	 * Adds an item in group 0 with order 0, unless an item with that id is already in the menu, so
	 * building the menu more than once gives no duplicates.
	 */
	private static void addMenuItem(android.view.ContextMenu menu, int menuItemId, int textResourceId)
	{
		if (menu.findItem(menuItemId) == null)
			menu.add(0, menuItemId, 0, textResourceId);
	}

	/**
	 * For example, a cache status of DOWNLOADED is returned as it is, while NONE, or a missing
	 * cache service, gives back defaultStatus.
	 */
	private CacheItem.CacheStatus getStatusOrDefault(String uri, CacheItem.CacheStatus defaultStatus)
	{
		CacheItem.CacheStatus status = cacheService != null ? cacheService.getStatus(uri) : CacheItem.CacheStatus.NONE;
		if (status == CacheItem.CacheStatus.NONE)
			status = defaultStatus;

		return status;
	}

	/**
	 * startService keeps the service alive after this screen unbinds. Binding happens only when
	 * not yet bound; when already bound, the seek bar is refreshed directly, because
	 * onServiceConnected will not run again.
	 */
	private void startAudioService(Intent intent)
	{
		startService(intent);

		if (!audioServiceBound)
		{
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE); 
		}
		else
			setupSeekBar();
	}

	/**
	 * STOPPED and READY clear the text. Every other status shows its own label.
	 */
	private void showStatus(CacheItem.CacheStatus status)
	{
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);   
		if (statusText != null)
		{
			switch (status)
			{
				case STOPPED:
				case READY:
					statusText.setText("");
					break;
				default:
					statusText.setText(status.getLabel(this));
					break;
			}
		}
	}

	/**
	 * Start playback of the current track. Local items are played directly, cached items are played from the cache,
	 * other downloadable items are streamed or downloaded and then played, depending on the play mode.
	 */
	private void playTrack(PlayerType playMode)
	{
		// Returns silently when there is no playlist or trackIndex is out of range, so the play
		// button does nothing before a track is shown.
		if ((playlist == null) || !playlist.isValidIndex(trackIndex))
			return;

		// The playlist is handed over before the PLAY intent, so TRACK_INDEX refers to this list.
		// If the service is not bound yet, startAudioService binds it, and onServiceConnected then
		// reconciles the playlists.
		if (audioService != null)
		{
			// Set the new playlist
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}

		AudioItem audioItem;
		audioItem = playlist.getItem(trackIndex);

		if (audioItem != null)
		{
			// Local files and assets play directly from the position on the bar, whatever the play
			// mode.
			if (audioItem.isLocalFile() || audioItem.isAsset())
			{
				// Create intent and put audio parameters
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

				// The start position is the bar's progress in milliseconds. It is also written to
				// the cache, so that a later restoreCachedProgress for this URI finds it.
				int seekPosition = getSeekPosition();
				intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
				
				// Update cache service progress
				if (cacheService != null)
					cacheService.setPosition(audioItem.uri, seekPosition);

				showStatus(CacheItem.CacheStatus.PLAYING);

				startAudioService(intent);
			}
			else if (!audioItem.isLiveStream() && audioItem.isDownloadable())
			{
				if (cacheService != null)
				{
					// A cached copy is played whatever the play mode. The label reads STREAMING
					// only when the service is already streaming this same URI, and PLAYING
					// otherwise.
					if (cacheService.isCached(audioItem.uri))  					// Play from cache file if it exists
					{
						// Create intent and put audio parameters
						Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

						intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

						int seekPosition = getSeekPosition();
						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
						
						// Update cache service progress
						cacheService.setPosition(audioItem.uri, seekPosition);

						showStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);

						startAudioService(intent);
					}
					else
					if (playMode == PlayerType.STREAM)  // Play from the stream
					{
						// Create intent and put audio parameters
						Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

						intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

						int seekPosition = getSeekPosition();
						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
						
						// Update cache service progress
						cacheService.setPosition(audioItem.uri, seekPosition);

						showStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);

						startAudioService(intent);
					}
					else  // Download the track and play it afterwards
					if (isDownloadable(audioItem.uri))
					{
						String uri = audioItem.uri;
						if ((uri != null) && (uri.length() > 0))
						{
							// A toast reports missing storage or a failed start of the download.
							// The saved position is stored first, so playback after the download
							// can begin where the bar is.
							if (StorageUtils.isStorageAvailable())
							{
								cacheService.setPosition(audioItem.uri, getSeekPosition());

								if (!cacheService.download(uri, true))
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							}
							else
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						}
					}
				}
				else
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. The controls container gets the listener for the
	 * opposite action, so tapping it toggles playback.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (controlsView == null)
			controlsView = findViewById(R.id.buttons);
		
		if (controlsView != null)
			controlsView.setOnClickListener(isPlaying ? pauseListener : playListener);

		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	/**
	 * False when the cache service is not bound. Otherwise true for any status outside the four
	 * listed, such as NONE, CANCELLED or ERROR.
	 */
	private boolean isDownloadable(String uri)
	{
		if (cacheService == null)
			return false;

		CacheItem.CacheStatus status = cacheService.getStatus(uri);

		return status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
	}

	/**
	 * Unlike isQueuedOrDownloading, a QUEUED entry counts as false here.
	 */
	private boolean isDownloading(String uri)
	{
		if (cacheService == null)
			return false;

		CacheItem.CacheStatus status = cacheService.getStatus(uri);

		return status == CacheItem.CacheStatus.DOWNLOADING;
	}
	
	/**
	 * A headerColor of -1 leaves both header backgrounds as they are. The theme color is applied
	 * in every case.
	 */
	@Override
	protected final void applyColors(int headerColor, int themeColor)
	{
		if (headerColor != -1)
		{
			this.headerColor = headerColor;
			LinearLayout llayout = (LinearLayout)findViewById(R.id.music_controls);
			if (llayout != null)
				llayout.setBackgroundColor(headerColor);
			llayout = (LinearLayout)findViewById(R.id.episode_header);
			if (llayout != null)
				llayout.setBackgroundColor(headerColor);
		}

		applyThemeColor(themeColor);
	}

	@Override
	protected final boolean isHomeActivity()
	{
		return true;
	}

	/**
	 * The class list comes from a string array resource rather than from code.
	 */
	@Override
	public final String[] getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType()
	{
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Podcast_1604905651_0c50421e08_activity_title);
	}
	
	@Override
	protected final boolean isAdEnabled()
	{
		return adHelper.isEnabled(this, "none");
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

		AdLoader.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
	}

	/**
	 * A themeColor of -1 takes the text color of the theme's toolbar_theme attribute. If that
	 * attribute is missing, the current field value is kept. The result tints the play and pause
	 * icons with SRC_IN and colors five text views.
	 */
	private void applyThemeColor(int themeColor)
	{
		if (themeColor == -1)
		{
			int nColorAttr = ThemeUtils.getAttributeResourceId(Podcast_1604905651_0c50421e08_Episode.this, R.attr.toolbar_theme);
			if (nColorAttr != 0)  // If found in the theme
			{
				themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(Podcast_1604905651_0c50421e08_Episode.this, nColorAttr));
				this.themeColor = themeColor;
			}
		}
		else
			this.themeColor = themeColor;
			
		ImageView imgview = (ImageView)findViewById(R.id.play);
		if (imgview != null)
		{
			imgview.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
		}
		imgview = (ImageView)findViewById(R.id.pause);
		if (imgview != null)
		{
			imgview.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView tview = (TextView)findViewById(R.id.time_current);
		if (tview != null)
		{
			tview.setTextColor(this.themeColor);
		}
		tview = (TextView)findViewById(R.id.status_text);
		if (tview != null)
		{
			tview.setTextColor(this.themeColor);
		}
		tview = (TextView)findViewById(R.id.time_total);
		if (tview != null)
		{
			tview.setTextColor(this.themeColor);
		}
		tview = (TextView)findViewById(R.id.track_text);
		if (tview != null)
		{
			tview.setTextColor(this.themeColor);
		}
		tview = (TextView)findViewById(R.id.date_text);
		if (tview != null)
		{
			tview.setTextColor(this.themeColor);
		}
	}

	/**
	 * The context menu and onPrepareOptionsMenu use this wider test for the cancel item, while
	 * updateMenuItems uses isDownloading.
	 */
	private boolean isQueuedOrDownloading(String uri)
	{
		if (cacheService == null)
			return false;

		CacheItem.CacheStatus status = cacheService.getStatus(uri);

		return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * Central refresh for one item. An index with no item returns before trackIndex changes, so
	 * the screen keeps its previous track.
	 */
	private void showTrack(int trackIndex)
	{
		if (playlist == null)
			return;

		AudioItem audioItem = playlist.getItem(trackIndex);
		if (audioItem == null)
			return;

		// Set before the helpers below, since getCurrentUri and the status and menu checks all
		// read trackIndex.
		this.trackIndex = trackIndex;

		String title = audioItem.title;
		String description = audioItem.description;
		String artistName = "";

		String sDate = "";

		if (audioItem.date != null)
			if (audioItem.date.length() > 0)
			{
				// A date that parses shows as an abbreviated relative span at minute resolution.
				// One that does not parse is shown as the raw string.
				Date date = DateParser.parse(audioItem.date);
				Date now = new Date();
				if (date != null) 
					sDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
				else
					sDate = audioItem.date;
			}

		TextView tv = (TextView)findViewById(R.id.title_text);
		if (tv != null)
			tv.setText(title);

		// Display track position in the playlist
		tv = (TextView)findViewById(R.id.track_text);
		if (this.trackIndex != -1 && playlist != null)
		{
			// The position is shown 1-based: index 2 in a 10-item list is formatted with 3 and 10.
			String sTrack = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
			if (tv != null)
			{
				tv.setText(sTrack);
				tv.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (tv != null)
				tv.setVisibility(View.GONE);
		}

		tv = (TextView)findViewById(R.id.date_text);
		if (sDate != null && sDate.length() > 0)
		{
			if (tv != null)
			{
				tv.setText(sDate);
				tv.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (tv != null)
				tv.setVisibility(View.GONE);
		}

		TextView tvDescription = (TextView)findViewById(R.id.description_text);
		if (tvDescription != null)
			tvDescription.setText(description == null ? getString(R.string.no_description) : description);

		TextView tvArtistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView tvArtistText = (TextView)findViewById(R.id.artist_text);

		// artistName is set to an empty string above, so the artist heading, divider and text are
		// hidden.
		if (artistName.length() > 0)
		{
			if (tvArtistHeading != null)
				tvArtistHeading.setVisibility(View.VISIBLE);
			if (artistLine != null)
				artistLine.setVisibility(View.VISIBLE);
			if (tvArtistText != null)
			{
				tvArtistText.setText(artistName);
				tvArtistText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (tvArtistHeading != null)
				tvArtistHeading.setVisibility(View.GONE);
			if (artistLine != null)				
				artistLine.setVisibility(View.GONE);
			if (tvArtistText != null)
				tvArtistText.setVisibility(View.GONE);
		}
		
		updateStatusFor(audioItem.uri);

		// The download bar stays visible only while this URI is DOWNLOADING; without a cache
		// service the status reads NONE and the bar is hidden.
		if (getItemStatus(audioItem.uri) != CacheItem.CacheStatus.DOWNLOADING)
			hideDownloadProgress();

		// The item's duration is in seconds and the bar works in milliseconds: 1800 s gives a
		// maximum of 1800000. When the duration is 0 or less, the previous total and maximum stay.
		if (audioItem.duration > 0)
		{
			setTotalTime(FormatUtils.formatDuration(audioItem.duration));
			
			if (getSeekBar() != null)
				seekBar.setMax(audioItem.duration * 1000);
		}
		
		// restoreCachedProgress runs before refreshPlaybackState, so when the service is playing,
		// its live state decides the final status and buttons.
		restoreCachedProgress(audioItem.uri);

		updateGotoItem();
		updateMenuItems();
		refreshPlaybackState();

		getString(R.string.Podcast_1604905651_0c50421e08_activity_title);
		new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, episodeCode)).append(")");
	}

	/**
	 * An empty current URI never matches, because empty names are rejected before equals is
	 * reached.
	 */
	private boolean isCurrentFile(String file)
	{
		return (file != null) && (file.length() > 0) && file.equals(getCurrentUri());
	}

	private CacheItem.CacheStatus getItemStatus(String uri)
	{
		return cacheService != null ? cacheService.getStatus(uri) : CacheItem.CacheStatus.NONE;
	}

	private void setStatusText(String text)
	{
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(text);
	}

	private void updateStatusFor(String uri)
	{
		if (cacheService != null)
		{
			CacheItem.CacheStatus status = cacheService.getStatus(uri);
			showStatus(status);
		}
	}

	/**
	 * Without a cache service nothing changes. A saved position of 0 or less resets the bar and
	 * time text to 0:00.
	 */
	private void restoreCachedProgress(String uri)
	{
		int cachedPosition;
		if (cacheService != null)
		{
			cachedPosition = cacheService.getPosition(uri);
			// Positions of zero or less put the seek bar and time text back to the start.
			if (cachedPosition > 0)
			{
				if (getSeekBar() != null)
				{
					seekBar.setProgress(cachedPosition);
					setCurrentTime(FormatUtils.formatMilliseconds(cachedPosition));
				}
			}
			else
			{
				resetSeekBar();
			}
		}
	}

	private void setTotalTime(String time)
	{
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(time);
	}

	private SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar); 
		return seekBar;
	}

	private boolean isPlaylistActive()
	{
		// Make sure that the playlists are equivalent otherwise this may stop the wrong service/playlist
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Looks only at this screen's playlist index, not at whether the service is running that list.
	 */
	private boolean isCurrentTrack()
	{
		return ((playlist != null) && (playlist.getCurrentIndex() == trackIndex));
	}
	
	/**
	 * True when the service holds an equivalent playlist and its index is the shown one, whether
	 * it is playing, paused or stopped.
	 */
	private boolean isCurrentPlaying()
	{
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
	}

	private void pausePlayback()
	{
		// The same test as isCurrentPlaying, so pausing from this screen cannot pause another
		// track.
		if ((audioService == null) || (playlist == null) || !(playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex)))
			return;

		// PAUSED is written to the cache before the PAUSE intent is sent.
		if (cacheService != null)
			cacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);

		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
		
		startService(intent);
	}

	private int getSeekPosition()
	{
		int seekPosition = 0;

		// Milliseconds from the bar, or 0 when the bar cannot be found.
		seekPosition = getSeekBar() != null ? seekBar.getProgress() : 0;

		return seekPosition;
	}

	private String getCurrentUri()
	{
		// Empty when no playlist or no item is shown. Every URI comparison in this class checks
		// for this with isCurrentFile or a length test.
		String currentUri = "";

		if (playlist != null)
		{
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null)
				currentUri = audioItem.uri;
		}

		return currentUri;
	}

	private void hideDownloadProgress()
	{
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}

	/**
	 * The goto item shows only when the service runs this playlist and its current track differs
	 * from the shown one. The menu is rebuilt only when the visibility actually changes.
	 */
	private void updateGotoItem()
	{
		// Check if goto menu item exists
		if (gotoTrackItem != null)
		{
			boolean showGotoItem = gotoTrackItem.isVisible();

			boolean showItem = audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrack();

			if (showGotoItem != showItem)
			{
				gotoTrackItem.setVisible(showItem);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * The rules match onPrepareOptionsMenu, except that the cancel item uses isDownloading and
	 * downloadEnabled is not checked. A rebuild is requested only when some visibility changed;
	 * with no cache or playlist, all three items are hidden.
	 */
	private void updateMenuItems()
	{
		AudioCacheService cache = this.cacheService;

		boolean invalidateMenu = false;

		if ((cache != null) && (playlist != null))
		{
			String localUri = getCurrentUri();

			AudioItem audioItem = playlist.getItem(trackIndex);
			// downloadable means the item can be downloaded and is not cached yet. Download and
			// cancel both require it, and delete requires the item to be cached.
			boolean downloadable = ((audioItem != null) && audioItem.isDownloadable() && !cacheService.isCached(localUri));

			if (downloadItem != null)
			{
				boolean visible = downloadItem.isVisible();
				boolean wantVisible = downloadable && isDownloadable(localUri);
				if (visible != wantVisible)
				{
					downloadItem.setVisible(wantVisible);
					invalidateMenu = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				boolean visible = cancelDownloadItem.isVisible();
				boolean wantVisible = downloadable && isDownloading(localUri);
				if (visible != wantVisible)
				{
					cancelDownloadItem.setVisible(wantVisible);
					invalidateMenu = true;
				}
			}
			if (deleteItem != null)
			{
				boolean visible = deleteItem.isVisible();
				boolean wantVisible = (audioItem != null) && audioItem.isDownloadable() && cacheService.isCached(getCurrentUri());
				if (visible != wantVisible)
				{
					deleteItem.setVisible(wantVisible);
					invalidateMenu = true;
				}
			}
		}
		else
		{
			if ((downloadItem != null) && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				invalidateMenu = true;
			}
			if ((cancelDownloadItem != null) && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				invalidateMenu = true;
			}
			if ((deleteItem != null) && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				invalidateMenu = true;
			}		
		}

		if (invalidateMenu)
			supportInvalidateOptionsMenu();
	}

	/**
	 * Shows the service's state the same way STATE_CHANGED does, but reads it directly without the
	 * same-item check, so it is right after showTrack even when no broadcast has arrived.
	 */
	private void refreshPlaybackState()
	{
		if (audioService != null)
		{
			updatePlayPauseButtons(audioService.isPlaying());
			
			AudioService.PlaybackState state = audioService.getState();

			if (state == AudioService.PlaybackState.Playing)
			{
				setupSeekBar();

				startBlink();

				showStatus(getStatusOrDefault(getCurrentUri(), CacheItem.CacheStatus.PLAYING));
			}
			else if (state == AudioService.PlaybackState.Paused)
			{
				stopBlink();

				showStatus(CacheItem.CacheStatus.PAUSED);
			}
			else if (state == AudioService.PlaybackState.Stopped)
			{
				resetSeekBar();

				startBlink();

				showStatus(getStatusOrDefault(getCurrentUri(), CacheItem.CacheStatus.STOPPED));
			}
			else if (state == AudioService.PlaybackState.Preparing)
			{
				startBlink();
				
				// If the playlist item is not yet downloaded
				// then update status with 'buffering...'
				if ((playlist != null) && (playlist.getItem(trackIndex) != null) && playlist.getItem(trackIndex).isDownloadable())
				{
					if ((cacheService == null) || !cacheService.isCached(playlist.getItem(trackIndex).uri))
						setStatusText(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * The time text resets to 0:00 even when the bar is not found.
	 */
	private void resetSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * The bar is always looked up again here. A prepared service on this track gives the live
	 * duration and position; otherwise the saved position from the cache is used, or 0.
	 */
	private void setupSeekBar()
	{
		seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null)
		{
			boolean isCurrent = ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex);
			if (audioService.isPrepared() && isCurrent)
			{
				// Both values are in milliseconds, so the bar and progressUpdater share one unit.
				int duration = audioService.getDuration();
				seekBar.setMax(duration);

				int currPosition = audioService.getPosition();

				if (currPosition > 0)
				{
					seekBar.setProgress(currPosition);
					setCurrentTime(FormatUtils.formatMilliseconds(currPosition));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				duration = audioService.getDuration();
				// A duration of 0 or less shows the total as 0:00.
				setTotalTime(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");
				if (audioService.isPlaying())
				{
					// Starts the once-a-second progressUpdater loop only while playing. When
					// paused, the position is shown once.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else  // Service is not actively playing this track, check for previous reported position
			{
				AudioItem currentItem = null;
				if (playlist != null)
					currentItem = playlist.getItem(trackIndex);

				if ((cacheService != null) && (currentItem != null))
				{
					int cachedPosition = cacheService.getPosition(currentItem.uri);
					if (cachedPosition > 0)
					{
						seekBar.setProgress(cachedPosition);
						setCurrentTime(FormatUtils.formatMilliseconds(cachedPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else
					seekBar.setProgress(0);
			}
			
			// The listener is replaced on every call, so it always reads the current fields.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Only drags by the user react. The setProgress calls from broadcasts and
					// polling pass fromUser false, so they never seek.
					if (fromUser)
					{
						if ((audioService != null))
						{
							boolean isCurrent = ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == trackIndex);							
							// The service seeks only when it is on this track. Otherwise the new
							// position is just saved and becomes the start position of the next
							// playTrack through getSeekPosition.
							if (isCurrent)
								audioService.seekTo(progress);
							setCurrentTime(FormatUtils.formatMilliseconds(progress));

							// Update cache service with current position
							if (cacheService != null)
								cacheService.setPosition(getCurrentUri(), progress);
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});

			// isCurrent is the result computed above, so the pause button shows only when this
			// very track is playing.
			updatePlayPauseButtons((audioService != null) && audioService.isPlaying() && isCurrent);
		}
	}

	private void stopBlink()
	{
		if (blinkTimer != null)
			blinkTimer.stop();
	}

	/**
	 * Does nothing until currentTimeText has been found by setCurrentTime. The text is made
	 * visible when the timer starts.
	 */
	private void startBlink()
	{
		if (blinkTimer == null || currentTimeText == null)
			return;

		blinkTimer.start();

		currentTimeText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed()
	{
		finish();

		super.onBackPressed();
	}

	/**
	 * The ids 11 to 19 match those added in onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Intent intent;

		switch (item.getItemId())
		{
			case 11:  // Download and play
			{
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						// Each download-and-play request gets a new request code, so its
						// PendingIntent is kept apart from earlier ones.
						int requestCode = RequestCodes.next();
						PendingIntent pendingIntent = Podcast_1604905651_0c50421e08.buildPlayPendingIntent(Podcast_1604905651_0c50421e08_Episode.this, playlist, trackIndex, audioItem.title, requestCode);
						// Without a bound cache service, the same request goes to the service as a
						// DOWNLOAD start intent that carries the autoplay flag and the pending
						// intent.
						if (cacheService != null)
							cacheService.download(getCurrentUri(), false, true, pendingIntent);
						else  // cacheService isn't setup yet: use intent to apply action
						{
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(intent);
						}
						break;
					}
				}
				
				return true;
			}

			case 12:  // Download
			{
				if (cacheService != null)
					cacheService.download(getCurrentUri(), false);
				else  // cacheService isn't setup yet: use intent to apply action
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}

			case 13:  // Cancel download
			{
				if (cacheService != null)
					cacheService.cancelDownload(getCurrentUri());
				return true;
			}

			// Item 14 always streams, while item 15 follows the play mode from preferences.
			case 14:  // Play (streaming)
			{
				playTrack(PlayerType.STREAM);
			}
			break;

			case 15:  // Play(context menu play)
			{
				playTrack(playMode);
			}
			break;
			
			case 16:  // Pause
			{
				if (!isCurrentPlaying())
					return true;
				
				pausePlayback();
				return true;
			}

			case 17:  // Stop
			{
				if (!isPlaylistActive())
					return true;
				
				intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
				return true;
			}
			
			// Seeks the service to 0 and saves 0 for the playlist's current item. The bar is reset
			// only when the shown track is the one playing.
			case 18:  // Rewind
			{
				if (!isPlaylistActive())
					return true;

				audioService.seekTo(0);
				
				// Update cache service with current position
				if ((cacheService != null) && (playlist != null))
				{
					AudioItem audioItem = playlist.getCurrentItem();
					if (audioItem != null)
						cacheService.setPosition(audioItem.uri, 0);
				}
				
				if ((getSeekBar() != null) && isCurrentPlaying())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				return true;
			}
			
			case 19:  // Delete
			{
				// Send delete request
				if (cacheService != null)
					cacheService.delete(getCurrentUri());
				else  // cacheService isn't setup yet: use intent to apply action
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				return true;
			}

			default:
			{
				return super.onContextItemSelected(item);
			}
		}

		getString(R.string.Podcast_1604905651_0c50421e08_activity_title);

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The view stub is filled with the episode controls before the buttons are looked up,
		// since the play, pause and buttons views come from that layout.
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604905651_0c50421e08_activity_title);
		
		View view;

		ViewStub vstub = (ViewStub)findViewById(R.id.music_controls);
		if (vstub != null)
		{
			vstub.setLayoutResource(R.layout.episode_controls);

			vstub.setInflatedId(-1);  // Keep the ids of the inflated layout

			view = vstub.inflate();
			if (view == null)
				vstub.setVisibility(View.GONE);
		}

		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(playListener);

			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseListener);

			registerForContextMenu(pauseButton);
		}
		if (controlsView == null)
			controlsView = findViewById(R.id.buttons); 
		if (controlsView != null)
		{
			registerForContextMenu(controlsView); 
		}
		
		// Looks up the position of the podcast activity class once per instance.
		if (episodeCode == -1)
			episodeCode = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604905651_0c50421e08");
		// The saved index is kept even when the playlist is not loaded yet; onStart then shows it
		// once getCurrentPlaylist supplies the playlist.
		if (savedInstanceState != null)
		{
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null)
				if (trackIndex != -1)
					showTrack(trackIndex);
		}
		if ((playlist != null) && (trackIndex == -1))
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);

				playlist = Podcast_1604905651_0c50421e08_PlaylistManager.getCurrentPlaylist();  // We get latest playlist

				showTrack(intentTrackIndex);  // will call updateGotoItem()
			}
		}

		AdLoader.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));

		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 asks applyThemeColor to take the color from the theme.
		this.applyThemeColor(-1);
	}

	/**
	 * Builds the menu from cache and playback state. Without a cache service or playlist, only the
	 * header is set.
	 */
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		if (menu == null)
			return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if ((cacheService != null) && (playlist != null))
		{
			AudioItem audioItem = playlist.getItem(trackIndex);
			// Download branch: the item can be downloaded and is not cached yet.
			if ((audioItem != null) && (audioItem.isDownloadable() && !cacheService.isCached(getCurrentUri())))  // Is item downloadable ...
			{
				if (downloadEnabled && isDownloadable(getCurrentUri()))
				{
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);					
				}
				if (isQueuedOrDownloading(getCurrentUri()))
				{
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				
				String currentUri = getCurrentUri();

				CacheItem.CacheStatus cacheStatus = cacheService != null ? cacheService.getStatus(currentUri) : CacheItem.CacheStatus.NONE;
				// Streaming is offered only when the URI is not already streaming, downloading,
				// downloaded, playing or paused.
				boolean isPlayable = cacheStatus == CacheItem.CacheStatus.STREAMING || cacheStatus == CacheItem.CacheStatus.DOWNLOADING || cacheStatus == CacheItem.CacheStatus.DOWNLOADED || cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.PAUSED;

				if (!isPlayable)
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);

				if (isCurrentPlaying() && audioService.isPlaying())
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused()))
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
			else  // Item is not downloadable (streamed only)
			{
				if (audioService == null)
				{
					if (!isCurrentPlaying() || !audioService.isPlaying())
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				else
				{
					if (!isCurrentPlaying() || !audioService.isPlaying())
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					if (isCurrentPlaying() && audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			
			// Rewind appears once the bar is past 0, whichever branch was taken.
			if ((seekBar != null) && (seekBar.getProgress() > 0))
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
						
			// Delete appears only for a URI that is already cached.
			if (cacheService.isCached(getCurrentUri()))
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// Save menu items for later updating
		gotoTrackItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		// showShareAction decides whether share is pinned to the action bar with its icon or
		// removed from the menu.
		if (showShareAction)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else
			menu.removeItem(R.id.share);

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy()
	{
		// Stops the blink timer before the activity is destroyed.
		if (blinkTimer != null)
			blinkTimer.stop();

		super.onDestroy();

	}

	@Override
	public void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			// setIntent makes later getIntent calls, including the one in onStart, see this
			// intent.
			setIntent(intent);

			Playlist sharedPlaylist = Podcast_1604905651_0c50421e08_PlaylistManager.getCurrentPlaylist();
			// The shared playlist replaces the current one only when it is not null. Without a
			// TRACK_INDEX extra the shown track stays the same.
			if (sharedPlaylist != null)
				playlist = sharedPlaylist;

			int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (intentTrackIndex != -1)
				showTrack(intentTrackIndex);
		}

	}

	// Handle action bar item clicks here.
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		switch (item.getItemId())
		{
			case R.id.download:
			{
				if (cacheService != null)
					cacheService.download(getCurrentUri(), false);
				else  // cacheService isn't setup yet: use intent to apply action
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case R.id.cancel_download:
			{
				if (cacheService != null)
					cacheService.cancelDownload(getCurrentUri());
				return true;
			}
			case R.id.delete:
			{
				// Send delete request
				if (cacheService != null)
					cacheService.delete(getCurrentUri());
				else  // cacheService isn't setup yet: use intent to apply action
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}

				return true;
			}

			case R.id.goto_current_track:
			{
				if (playlist != null)
				{
					// getCurrentIndex returns -1 when nothing is current, and that case shows a
					// toast instead.
					int currentIndex = playlist.getCurrentIndex();
					if (currentIndex != -1)
					{
						showTrack(currentIndex);
						return true;
					}
					else
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

				return true;
			}

			case R.id.preferences:
			{
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			}

			// Builds "title (author, source, date) uri". For example, title "Ep 1", artist "A", no
			// album and a date that parses give "Ep 1 (A, <formatted date>) <uri>". With no
			// playlist, the activity title is shared instead.
			case R.id.share:
			{
				String sysTitle = getTitle().toString();

				if(playlist != null){
					String shareText = "";
					AudioItem r = playlist.getItem(trackIndex);

					if (r != null)
					{
						String itemTitle = "";
						String LBRK = " (";
						String RBRK = ")";
						String sep = " ";
						String sAuthor = "";
						String sTitle = "";
						String sSource = "";
						String sDate = "";
						boolean isAuthor = false;
						boolean isSource = false;
						boolean isDate = false;

						itemTitle = r.title;

						// Append author, source and date in brackets where they are supplied
						sAuthor = r.artist;
						isAuthor = (sAuthor != null && sAuthor.length() > 0);
						sSource = r.album;
						isSource = (sSource != null && sSource.length() > 0);
						sDate = r.date;
						isDate = (sDate != null && sDate.length() > 0);
						// The brackets are added only when author, source or date is non-empty. A
						// date that does not parse is left out, but the brackets stay.
						if (isAuthor || isSource || isDate)
						{
							sTitle = itemTitle + LBRK;
							if (isAuthor)
							{
								sTitle = sTitle + sAuthor;
								if (isSource)
								{
									sTitle = sTitle + ", " + sSource;
								}
								if (isDate)
								{
									Date date = DateParser.parse(sDate);
									if (date != null)
										sTitle = sTitle + ", " + DateUtils.formatDateTime(this,date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							else
							if (isSource)
							{
								sTitle = sTitle + sSource;
								if (isDate)
								{
									Date date = DateParser.parse(sDate);
									if (date != null)
										sTitle = sTitle + ", " + DateUtils.formatDateTime(this,date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							else if (isDate)
							{
								Date date = DateParser.parse(sDate);
								if (date != null)
									sTitle = sTitle + DateUtils.formatDateTime(Podcast_1604905651_0c50421e08_Episode.this,date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}

							sTitle = sTitle + RBRK;
						}
						else
							sTitle = itemTitle;

						shareText = sTitle + sep + r.uri;
					}

					sysTitle = shareText;

				}
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The text is wrapped in the listening_to format before the share chooser sees it.
				intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, sysTitle));

				startActivity(intent);
				return true;
			}

			case R.id.stop:
			{
				// Stops only when the service runs this playlist, so a list started elsewhere
				// keeps playing.
				if (isPlaylistActive())
				{
					Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(audioIntent);
				}
				return true;
			}
			case R.id.rewind:
			{
				if (!isPlaylistActive())
					return true;

				audioService.seekTo(0);
				
				// Update cache service with current position
				if ((cacheService != null) && (playlist != null))
				{
					AudioItem audioItem = playlist.getCurrentItem();
					if (audioItem != null)
						cacheService.setPosition(audioItem.uri, 0);
				}
				
				if ((getSeekBar() != null) && isCurrentPlaying())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				return true;
			}

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Computes every visibility again each time the menu is prepared, so the items are right
		// even when no update call ran.
		if (gotoTrackItem != null)
		{
			boolean enableGotoItem = false;
			if (playlist != null && audioService != null)
			{
				// Only update the track menu item if the service is already running that playlist
				if (playlist.isSamePlaylist(audioService.getPlaylist()))
				{
					int currentTrack = playlist.getCurrentIndex();
					// Offered only when the playlist has a current track and it is not the one
					// shown.
					enableGotoItem = (currentTrack != -1) && (currentTrack != trackIndex); 
				}
			}

			gotoTrackItem.setVisible(enableGotoItem);
		}
		// Without the download flag, a cache service or a playlist, all three download items are
		// hidden.
		if (downloadEnabled && cacheService != null && playlist != null)
		{
			String localUri = getCurrentUri();

			AudioItem audioItem = playlist.getItem(trackIndex);
			boolean downloadable = ((audioItem != null) && audioItem.isDownloadable() && !cacheService.isCached(localUri));  // Is item downloadable (and not currently in cache) ...

			if (downloadItem != null)
				downloadItem.setVisible(downloadable && isDownloadable(localUri));
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(localUri));
			if (deleteItem != null)
				deleteItem.setVisible((audioItem != null) && audioItem.isDownloadable() && cacheService.isCached(getCurrentUri()));
		}
		else
		{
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
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Read back in onCreate under the same key.
		outState.putInt("Track", trackIndex);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Loads the playlist only when none is held, so a playlist adopted from the service
		// survives stop and start.
		if (playlist == null)
			playlist = Podcast_1604905651_0c50421e08_PlaylistManager.getCurrentPlaylist();  // We get latest playlist

		if (playlist != null)  // Has an episode been selected ?
		{
			if (trackIndex != -1)
				showTrack(trackIndex);
			else  // New list of music (playlist)
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (intentTrackIndex != -1)
						showTrack(intentTrackIndex);
				}
			}
		}

		// Read on every start, so a preference change takes effect when the user returns.
		this.playMode = PodcastPreferences.getPlayerType(this);

		// The audio service is bound here but not started with startService. BIND_AUTO_CREATE
		// creates it, and startAudioService starts it on the first play.
		if (!audioServiceBound && !audioBindRequested)
		{
			audioBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE); 
		}
		if (!cacheServiceBound && !cacheBindRequested)
		{
			cacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// The cache service is started and then bound, so it outlives the binding.
			// BIND_IMPORTANT raises the importance of the service while it is bound.
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT); 
		}
		else  // already bound
		{
			// With the connection already in place no callback will run, so the two cache files
			// are loaded here in the same order as in cacheConnection.
			if (cacheServiceBound)
				if (cacheService != null)
				{
					cacheService.mergeAndDelete("audio_cache.dat");  // load audio cache items
					cacheService.setCurrentFile("Podcast_1604905651_0c50421e08_cache.dat");  // load podcast cache items
				}
		}

		// Each receiver is registered only if its field is null. onStop unregisters it and clears
		// the field, so a restart registers it once again.
		if (audioReceiver == null)
		{
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			iFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				broadcastManager.registerReceiver(audioReceiver, iFilter);
		}

		if (downloadReceiver == null)
		{
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			iFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			iFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			iFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new FileDownloaderReceiver();
			if (downloadReceiver != null)
				broadcastManager.registerReceiver(downloadReceiver, iFilter);
		}

		if (cacheReceiver == null)
		{
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null)
				broadcastManager.registerReceiver(cacheReceiver, iFilter);
		}
		// Runs last, after the views, the playlist and any existing service references are in
		// place.
		setupSeekBar();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Releases the cache service before unbinding.
		AudioCacheService.release(this, cacheService);

		// The connection is unbound even if only requested, since bindService has already
		// registered it. Clearing both flags lets the next onStart bind again.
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

		if (audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloadReceiver != null)
		{
			broadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}

		if (cacheReceiver != null)
		{
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Cleared so that the next start looks the views up again instead of using stale ones.
		statusText = null;
		seekBar = null;
	}

	/**
	 * Finds and keeps currentTimeText. startBlink and the blink runnable do nothing until this
	 * method has run once.
	 */
	private void setCurrentTime(String time)
	{
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(time);
	}
}
