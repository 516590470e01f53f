/*
 * Shows one podcast episode from a shared playlist and drives its playback, download and
 * cached-position state. In onStart the activity binds to AudioService for playback and to
 * AudioCacheService for downloads, statuses and saved positions, and registers three local
 * broadcast receivers; onStop releases all of them. Broadcasts from the player, the downloader and
 * the cache reach shared UI helpers (status text, seek bar, play/pause buttons, blinking time,
 * menu visibility), mostly after a check that they concern the shown track's URI or index.
 * playlist and trackIndex are the state every helper reads: trackIndex is set by showTrack or
 * restored from saved state, and -1 means no track is shown yet.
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

public class Podcast_1609844831_40d19fc2be_Episode extends MivorioActivity
{
	/**
	 * Receives AudioService broadcasts and mirrors playback state, position and track changes onto
	 * this screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String stateValue = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int retrievedPlayerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

				AudioItem currentItemObj = (AudioItem)intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// A state change is applied only when it comes from player type 2, the type this
				// activity writes into the service, and the playlist's current index and current
				// item both match the shown track. Any other state change resets the controls to a
				// non-playing look, so another episode that is playing never shows as this one
				// playing.
				if(retrievedPlayerType == 2 &&
					playlist != null &&
					currentItemObj != null &&
					playlist.getCurrentIndex() == trackIndex &&
					currentItemObj.isSameAs(playlist.getCurrentItem()))
				{
					// valueOf needs the STATE extra to be the exact name of a PlaybackState
					// constant. A null or unknown name throws before any UI is touched.
					AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateValue);

					setPlayPauseVisibility(state == AudioService.PlaybackState.Playing);

					if(state == AudioService.PlaybackState.Playing)
					{
						// setupSeekBar re-reads duration and position from the service and
						// schedules progressUpdater while playing. The status prefers the cache's
						// own status for the file, such as DOWNLOADED, over the PLAYING fallback.
						setupSeekBar();
						stopBlinking();
						String fileUri = getCurrentFileUrl();
						CacheItem.CacheStatus updateStatus = resolveCacheStatus(fileUri, CacheItem.CacheStatus.PLAYING);
						updateStatusText(updateStatus);
					}
					else if(state == AudioService.PlaybackState.Paused)
					{
						// Paused makes the current-time text blink until playback resumes or
						// stops.
						startBlinking();
						updateStatusText(CacheItem.CacheStatus.PAUSED);
					}
					else if(state == AudioService.PlaybackState.Stopped)
					{
						resetProgress();
						stopBlinking();
						String fileUri = getCurrentFileUrl();
						CacheItem.CacheStatus updateStatus = resolveCacheStatus(fileUri, CacheItem.CacheStatus.STOPPED);
						updateStatusText(updateStatus);
					}
					else if(state == AudioService.PlaybackState.Preparing)
					{
						stopBlinking();
						// The buffering message appears only for a remote track that is not in the
						// cache, or when no cache service is bound to say otherwise.
						if(playlist != null)
						{
							AudioItem track = playlist.getItem(trackIndex);
							if(track != null && track.isRemote() &&
								(cacheService == null || !cacheService.isCached(track.uri)))
							{
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}

					// The goto menu item is refreshed only for Playing, after the state-specific
					// UI above has been applied.
					if(AudioService.PlaybackState.valueOf(stateValue) == AudioService.PlaybackState.Playing)
					{
						updateGotoMenuItem();
					}
				}
				else
				{
					resetProgress();
					setPlayPauseVisibility(false);
					stopBlinking();
				}
			}
			else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				String positionFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Positions are accepted only for the shown file. The value moves the seek bar and
				// is also saved in the cache, so restoreCachedProgress can show it later.
				if(isCurrentFile(positionFile))
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if(getSeekBar() != null)
					{
						seekBar.setProgress(seekPosition);
						String seekText = FormatUtils.formatMilliseconds(seekPosition);

						setCurrentTimeText(seekText);
					}
					if(cacheService != null)
					{
						cacheService.setPosition(positionFile, seekPosition);
					}
				}
			}
			else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				// TRACK_INDEX defaults to -1. The screen follows the service to a new track only
				// when that index differs from the shown one and this playlist is the one loaded
				// in the service.
				int nowPlayingTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				if(nowPlayingTrackIndex != trackIndex && isPlaylistPlaying())
				{
					showTrack(nowPlayingTrackIndex);
				}
			}
			else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// The error status is shown only while the audio service is bound.
				if(audioService != null)
				{
					updateStatusText(CacheItem.CacheStatus.ERROR);
				}
			}
		}

	}

	/**
	 * A tap plays in the player type that onStart read from preferences.
	 */
	final class PlayClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			playEpisode(playMode);
			String message = getString(R.string.Podcast_1609844831_40d19fc2be_activity_title);
		}
	}

	final class PauseClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			pausePlayback();
		}
	}

	/**
	 * Follows the file downloader for the shown episode's URL and reports progress, cancellation
	 * and errors.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				String downloadURL = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// getCurrentFileUrl returns an empty string when no track is shown, and null or
				// empty URLs are rejected first, so such broadcasts never match.
				if(downloadURL != null && downloadURL.length() > 0 && downloadURL.equals(getCurrentFileUrl()))
				{
					long downloadedBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// With a known total, both the text and the bar show both sizes. For example,
					// 512 of 1024 bytes sets max 1024 and progress 512 and keeps the bar visible,
					// while 1024 of 1024 hides it. A total of 0 is treated as unknown, so only the
					// downloaded size is shown.
					if(totalBytes > 0)
					{
						String progressStr = FormatUtils.formatByteRange(context, downloadedBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
						setStatusMessage(progressStr);
						if(downloadProgress == null)
						{
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
						}
						if(downloadProgress != null)
						{
							downloadProgress.setMax(FormatUtils.toIntExact(totalBytes));
							downloadProgress.setProgress(FormatUtils.toIntExact(downloadedBytes));
							downloadProgress.setVisibility(FormatUtils.toIntExact(downloadedBytes) < FormatUtils.toIntExact(totalBytes) ? View.VISIBLE : View.GONE);
						}
					}
					else
					{
						String progressStr = FormatUtils.formatByteSize(context, downloadedBytes, context.getString(R.string.downloading_x_bytesize));
						setStatusMessage(progressStr);
					}
					// Download and cancel entries can change while bytes arrive, so menu
					// visibility is rechecked on every progress step.
					updateMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String downloadURL = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(downloadURL != null && downloadURL.length() > 0 && downloadURL.equals(getCurrentFileUrl()))
				{
					updateStatusText(CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				String downloadURL = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(downloadURL != null && downloadURL.length() > 0 && downloadURL.equals(getCurrentFileUrl()))
				{
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					// A non-empty downloader message is shown inside the error_message string.
					// Otherwise the generic ERROR label is used.
					if(errorMessage != null && errorMessage.length() > 0)
					{
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						updateStatusText(CacheItem.CacheStatus.ERROR);
					}

					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/**
	 * Follows the audio cache service: cache file loads, download start and finish, deletion,
	 * cancellation, errors and status changes for the shown episode.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// LOADED is acted on only for the two cache file names that onStart passes to the
				// cache service.
				if(filename != null &&
					(filename.equals("audio_cache.dat") || filename.equals("Podcast_1609844831_40d19fc2be_cache.dat")))
				{
					updateMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String downloadURL = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(downloadURL != null && downloadURL.length() > 0 && downloadURL.equals(getCurrentFileUrl()))
				{
					updateMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String downloadURL = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(downloadURL != null && downloadURL.length() > 0 && downloadURL.equals(getCurrentFileUrl()))
				{
					// A finished or already-cached download hides the progress bar and marks the
					// episode DOWNLOADED on screen and in the cache.
					hideDownloadProgress();
					updateMenuItems();
					CacheItem.CacheStatus updateStatus = CacheItem.CacheStatus.DOWNLOADED;
					updateStatusText(updateStatus);

					if(cacheService != null && playlist != null)
					{
						// -1 stands for "no audio service on this track". In that case only the
						// status is stored, without overwriting a saved position.
						int savedPosition = isCurrentTrackPlaying() ? audioService.getPosition() : -1;
						if(savedPosition != -1)
						{
							cacheService.setPositionAndStatus(downloadURL, savedPosition, CacheItem.CacheStatus.DOWNLOADED);
						}
						else
						{
							cacheService.setStatus(downloadURL, CacheItem.CacheStatus.DOWNLOADED);
						}
					}
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String downloadURL = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(downloadURL != null && downloadURL.length() > 0 && downloadURL.equals(getCurrentFileUrl()))
				{
					// A deleted message is shown first. After 4.5 s the status is recomputed, so
					// the message does not stay on screen: PLAYING or PAUSED from the bound
					// service, otherwise whatever the cache now reports for the file.
					setStatusMessage(context.getString(R.string.status_deleted));

					if(handler != null)
					{
						handler.postDelayed(new Runnable()
						{
							public void run()
							{
								if(audioService != null)
								{
									if(audioService.isPlaying())
									{
										updateStatusText(CacheItem.CacheStatus.PLAYING);
									}
									else if(audioService.isPaused())
									{
										updateStatusText(CacheItem.CacheStatus.PAUSED);
									}
									else if(cacheService != null)
									{
										updateStatusText(cacheService.getStatus(getCurrentFileUrl()));
									}
								}
								else if(cacheService != null)
								{
									updateStatusText(cacheService.getStatus(getCurrentFileUrl()));
								}
								updateMenuItems();
							}
						}, 4500);
					}

					Toast.makeText(Podcast_1609844831_40d19fc2be_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String downloadURL = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(downloadURL != null && downloadURL.length() > 0 && downloadURL.equals(getCurrentFileUrl()))
				{
					updateStatusText(CacheItem.CacheStatus.CANCELLED);
					updateMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String downloadURL = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(downloadURL != null && downloadURL.length() > 0 && downloadURL.equals(getCurrentFileUrl()))
				{
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if(errorMessage != null && errorMessage.length() > 0)
					{
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						updateStatusText(CacheItem.CacheStatus.ERROR);
					}
					updateMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				// STATUS_CHANGE carries the file under FILE rather than FROM_URI. The STATUS name
				// must match a CacheStatus constant, because valueOf throws otherwise.
				String downloadURL = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if(downloadURL != null && downloadURL.length() > 0 && downloadURL.equals(getCurrentFileUrl()))
				{
					String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if(statusName != null)
					{
						CacheItem.CacheStatus updateStatus = CacheItem.CacheStatus.valueOf(statusName);
						updateStatusText(updateStatus);
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * -1 means not yet looked up. onCreate sets it to this podcast activity's index among the
	 * activity classes, and showTrack passes it to getActivityTitle.
	 */
	int sectionId = -1;


	/**
	 * Flips the current-time text between visible and invisible on each run by BlinkTimer, which
	 * makes the time blink during a pause. It does nothing until the text view has been found.
	 */
	private class BlinkRunnable implements Runnable
	{
		public void run()
		{
			if(currentTimeText != null)
			{
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	}

	/**
	 * Turns the download entries on or off in both menus. Because it is static, all instances
	 * share it.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * -1 means no track shown. The value is saved under "Track" in onSaveInstanceState and read
	 * back in onCreate.
	 */
	private int trackIndex = -1;
	private boolean showShareOption = true;
	/**
	 * Player type used by Play. It is replaced from preferences in every onStart.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	/**
	 * The Handler is created on the thread that constructs the activity, so the delayed status
	 * refresh after a delete runs on that thread.
	 */
	private final Handler handler = new Handler();
	private int backgroundColor;
	private int textColor = -536870913;
	private static MivorioActivity.AdHelper licenseHelper = new MivorioActivity.AdHelper();

	private LocalBroadcastManager broadcastManager;
	private TextView totalTimeText;
	private TextView currentTimeText;
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * BlinkTimer runs BlinkRunnable between startBlinking and stopBlinking. onDestroy stops it for
	 * good.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new BlinkRunnable());
	private boolean blinkVisible;
	private ProgressBar downloadProgress;
	private TextView statusText;

	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();

	/**
	 * Each service has two flags. The bound flag is set once onServiceConnected receives the
	 * service. The requested flag is set as soon as bindService is called, so onStart does not
	 * bind again while a connection is still pending.
	 */
	private AudioCacheService cacheService;
	private boolean cacheServiceBound;
	private boolean cacheBindRequested;
	private ServiceConnection cacheConnection;
	private Playlist playlist;
	private AudioService audioService;
	private boolean audioServiceBound;
	private boolean audioBindRequested;
	private ServiceConnection audioConnection;

	/**
	 * Each receiver is non-null exactly while it is registered. onStart creates and registers it,
	 * and onStop unregisters it and clears the field.
	 */
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloadReceiver;
	private AudioCacheServiceReceiver cacheReceiver;

	// Updates the seek bar once a second while the current track is playing
	private Runnable progressUpdater = new Runnable()
	{
		public void run()
		{
			// Paused still gets one refresh so the bar shows the frozen position. Only the Playing
			// state reschedules further runs.
			if(seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused()))
			{
				// The position is copied only when the service is on this track. A different track
				// of the same playlist keeps the loop alive without touching the bar.
				if(isCurrentTrackPlaying())
				{
					int seekPosition = audioService.getPosition();
					// A zero or negative position is shown as 0:00.
					if(seekPosition > 0)
					{
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				if(audioService.isPlaying())
				{
					// Reposts itself every 1000 ms while playing and stops at pause or stop.
					// setupSeekBar posts it again when playback is found running.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Cached by onCreateOptionsMenu so receivers can change visibility without a menu reference.
	 * Each stays null until the options menu has been created.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The manager must exist before onStart registers the receivers with it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1609844831_40d19fc2be_activity_title);

		// Inflate media controller layout here
		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if(musicControls != null)
		{
			// With NO_ID the inflated root keeps the id it has in episode_controls. If inflation
			// yields no view, the stub is hidden.
			musicControls.setLayoutResource(R.layout.episode_controls);
			musicControls.setInflatedId(ViewStub.NO_ID);
			View musicControlsView = musicControls.inflate();
			if(musicControlsView == null)
			{
				musicControls.setVisibility(View.GONE);
			}
		}

		// Buttons are looked up only once and registered for the context menu, so a long press on
		// play, pause or the button area opens the episode actions.
		if(playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null)
		{
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}

		if(pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}

		if(buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}
		if(buttonsView != null)
		{
			registerForContextMenu(buttonsView);
		}

		// The index is looked up only once per instance.
		if(sectionId == -1)
		{
			sectionId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1609844831_40d19fc2be");
		}

		// The saved track index is kept here. onStart shows it once the playlist is known, because
		// a held index wins over the intent's TRACK_INDEX there.
		if(savedInstanceState != null)
		{
			trackIndex = savedInstanceState.getInt("Track");
			if(playlist != null && trackIndex != -1)
			{
				showTrack(trackIndex);
			}
		}

		// Retrieve the playlist
		if(playlist != null && trackIndex == -1)
		{
			Intent intent = getIntent();
			if(intent != null)
			{
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1609844831_40d19fc2be_PlaylistManager.getCurrentPlaylist();

				showTrack(index);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Apply colors
		applyThemeColor(-1);
	}

	@Override
	protected final void applyColors(int backgroundColor, int toolbarForegroundColor)
	{
		// A backgroundColor of -1 leaves both header backgrounds as they are. The foreground color
		// is always passed on to applyThemeColor, where -1 again means the theme color.
		if(backgroundColor != -1)
		{
			this.backgroundColor = backgroundColor;
			LinearLayout musicControlsLayout = (LinearLayout)findViewById(R.id.music_controls);
			if(musicControlsLayout != null)
			{
				musicControlsLayout.setBackgroundColor(this.backgroundColor);
			}
			LinearLayout layout = (LinearLayout)findViewById(R.id.episode_header);
			if(layout != null)
			{
				layout.setBackgroundColor(this.backgroundColor);
			}

		}

		applyThemeColor(toolbarForegroundColor);
	}

	@Override
	protected final boolean isHomeActivity()
	{
		return true;
	}

	@Override
	public final String[] getActivityClasses()
	{
		// The list of activity classes comes from a string-array resource. onCreate searches it
		// for this podcast activity to get sectionId.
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
		return getString(R.string.Podcast_1609844831_40d19fc2be_activity_title);
	}

	@Override
	protected final boolean isAdEnabled()
	{
		return licenseHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * The banner is loaded into the same container that onCreate uses.
	 */
	@Override
	public final void loadAds()
	{
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		if(intent != null)
		{
			// setIntent makes later getIntent calls, such as the one in onStart, see this intent.
			// The playlist is replaced only when the manager has one, and the track changes only
			// when TRACK_INDEX is present.
			setIntent(intent);

			Playlist list = Podcast_1609844831_40d19fc2be_PlaylistManager.getCurrentPlaylist();
			if(list != null)
			{
				playlist = list;
			}

			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if(index != -1)
			{
				showTrack(index);
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The shared playlist is fetched only if none is held. A track index that is already held,
		// from saved state or an earlier showTrack, wins over the intent's TRACK_INDEX.
		if(playlist == null)
		{
			playlist = Podcast_1609844831_40d19fc2be_PlaylistManager.getCurrentPlaylist();
		}
		if(playlist != null)
		{
			int index;

			if(trackIndex != -1)
			{
				index = trackIndex;
				showTrack(index);
			}
			else
			{
				Intent intent = getIntent();
				if(intent != null)
				{
					index = intent.getIntExtra("TRACK_INDEX", -1);
					if(index != -1)
					{
						showTrack(index);
					}
				}
			}
		}

		// The preference is re-read on every start, so a change made on the preferences screen
		// applies after returning here.
		playMode = PodcastPreferences.getPlayerType(this);

		// The service is bound once per start cycle. onStop clears both flags, so the next onStart
		// binds again.
		if(!audioServiceBound && !audioBindRequested)
		{
			audioConnection = new ServiceConnection()
			{
				public void onServiceConnected(ComponentName className, IBinder service)
				{
					// The binder holds only a weak reference. If the service object is already
					// gone, the connection is ignored and the bound flag stays false.
					WeakBinder binder = (WeakBinder)service;
					audioService = (AudioService)binder.reference.get();

					if(audioService == null)
						return;

					audioServiceBound = true;

					setupSeekBar();

					if(playlist != null)
					{
						// The two playlists are reconciled as follows. A service with no playlist
						// gets this one. An equal playlist replaces the local instance, so both
						// share indices and state. A service playlist that is preparing, playing
						// or paused is left in place. Any other playlist is replaced. Setting
						// playerType to 2 is what lets AudioServiceReceiver accept later state
						// changes.
						Playlist serviceList = audioService.getPlaylist();
						if(serviceList == null || serviceList.size() == 0)
						{
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
						else if(playlist.isSamePlaylist(serviceList))
						{
							playlist = serviceList;
						}
						else if(serviceList.state == AudioService.PlaybackState.Preparing ||
							serviceList.state == AudioService.PlaybackState.Playing ||
							serviceList.state == AudioService.PlaybackState.Paused)
						{
							// Keep the service's playlist while it is active
						}
						else
						{
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}

						// The menu is rebuilt so the goto item reflects the playlist now in the
						// service.
						supportInvalidateOptionsMenu();

						// Sync blinking with what the user is playing
						if(audioService != null)
						{
							int index = playlist.getCurrentIndex();
							// If the service is paused on exactly the shown track, blinking
							// resumes to match what the user sees elsewhere.
							if(index == trackIndex &&
								audioService.state == AudioService.PlaybackState.Paused)
							{
								AudioItem currentItem = playlist.getCurrentItem();

								if(currentItem != null && currentItem.isSameAs(audioService.getCurrentItem()))
								{
									startBlinking();
								}
							}
						}
					}
					else
					{
						// Without its own playlist, the activity adopts the service's playlist
						// when that playlist is of player type 2 and was recorded for this
						// activity class, matched by full class name or by containing the
						// playlist's activityName. The service's current track is then shown.
						Playlist serviceList = audioService.getPlaylist();
						if(serviceList != null &&
							serviceList.size() > 0 && audioService.getPlayerType() == 2)
						{
							String activityClassName = Podcast_1609844831_40d19fc2be_Episode.this.getClass().getName();
							if(activityClassName.equals(serviceList.activityClassName) || activityClassName.contains(serviceList.activityName))
							{
								playlist = serviceList;
								showTrack(playlist.getCurrentIndex());
							}
						}
					}
				}

				public void onServiceDisconnected(ComponentName className)
				{
					audioServiceBound = false;
					audioService = null;
				}
			};

			// The flag is set before binding, so a second onStart while the connection is pending
			// skips this block. BIND_AUTO_CREATE creates the service if it is not running.
			audioBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this.getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if(!cacheServiceBound && !cacheBindRequested)
		{
			cacheConnection = new ServiceConnection()
			{
				public void onServiceConnected(ComponentName className, IBinder service)
				{
					WeakBinder binder = (WeakBinder)service;
					cacheService = (AudioCacheService)binder.reference.get();

					cacheServiceBound = true;
					if(cacheService != null)
					{
						// The shared cache file is merged and deleted, then this podcast's own
						// cache file becomes current. Both names match the LOADED check in
						// AudioCacheServiceReceiver.
						cacheService.mergeAndDelete("audio_cache.dat");
						cacheService.setCurrentFile("Podcast_1609844831_40d19fc2be_cache.dat");

						if(playlist != null)
						{
							AudioItem item = playlist.getItem(trackIndex);
							if(item != null)
							{
								refreshCacheStatus(item.uri);

								boolean currentAudio = false;
								if(audioService != null)
								{
									Playlist compare = audioService.getPlaylist();
									int audioIndex = audioService.currentIndex;
									if(playlist.isSamePlaylist(compare) &&
										(audioIndex == trackIndex))
									{
										currentAudio = true;
									}
								}

								// The saved position is restored only when the audio service is
								// not on this track, so a live playback position is not replaced
								// by the stored one.
								if(!currentAudio)
								{
									restoreCachedProgress(item.uri);
								}
							}
							updateMenuItems();
						}
					}
				}

				public void onServiceDisconnected(ComponentName className)
				{
					cacheServiceBound = false;
					cacheService = null;
				}
			};

			cacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			// The cache service is started as well as bound, so it keeps running after onStop
			// unbinds. BIND_IMPORTANT raises its priority while it is bound.
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if(cacheServiceBound && cacheService != null)
		{
			// The service is already bound, so the cache file selection from onServiceConnected is
			// repeated here.
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1609844831_40d19fc2be_cache.dat");
		}

		if(audioReceiver == null)
		{
			// All five audio actions go to one receiver that branches on the action. The DEFAULT
			// category is added to each filter.
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if(audioReceiver != null)
			{
				broadcastManager.registerReceiver(audioReceiver, audioFilter);
			}
		}

		if(downloadReceiver == null)
		{
			IntentFilter fileFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			fileFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			fileFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			fileFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			fileFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new FileDownloaderReceiver();
			if(downloadReceiver != null)
			{
				broadcastManager.registerReceiver(downloadReceiver, fileFilter);
			}
		}

		if(cacheReceiver == null)
		{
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
			if(cacheReceiver != null)
			{
				broadcastManager.registerReceiver(cacheReceiver, cacheFilter);
			}
		}

		// Runs after binding has only been requested, so until the connection arrives this finds
		// no service and leaves the bar as is. onServiceConnected calls it again.
		setupSeekBar();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// The cache service is released before its connection is unbound.
		AudioCacheService.release(this, cacheService);

		// Unbinds even when the bind was only requested and not yet connected, so a pending
		// connection is dropped as well.
		if(audioServiceBound || audioBindRequested)
		{
			unbindService(audioConnection);
			audioServiceBound = false;
			audioBindRequested = false;
			audioService = null;
		}
		if(cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}

		if(audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(downloadReceiver != null)
		{
			broadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if(cacheReceiver != null)
		{
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// The view references are dropped so the lazy helpers look them up again after a restart.
		statusText = null;
		seekBar = null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The blink timer outlives onStop and is stopped only here.
		if(blinkTimer != null)
		{
			blinkTimer.stop();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stored under "Track" and read back in onCreate.
		outState.putInt("Track", trackIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	/**
	 * Prefers the cache's status for the file. It falls back to defaultStatus when no cache
	 * service is bound or the cache reports NONE. For example, a downloaded episode that starts
	 * playing shows DOWNLOADED, while an uncached stream shows PLAYING.
	 */
	private CacheItem.CacheStatus resolveCacheStatus(String fileUri, CacheItem.CacheStatus defaultStatus)
	{
		CacheItem.CacheStatus resolved = CacheItem.CacheStatus.NONE;
		if(cacheService != null)
		{
			resolved = cacheService.getStatus(fileUri);
		}
		if(resolved == CacheItem.CacheStatus.NONE)
		{
			resolved = defaultStatus;
		}
		return resolved;
	}

	/**
	 * Sends the intent's action through startService, then binds if the service is not yet bound.
	 * When it is already bound, only the seek bar is refreshed, because no connection callback
	 * will do that.
	 */
	private void startAudioService(Intent intent)
	{
		startService(intent);
		if(!audioServiceBound)
		{
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			setupSeekBar();
		}
	}

	/**
	 * Adds an item only when its id is not present yet, so repeated calls with the same id leave a
	 * single entry.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int stringID)
	{
		MenuItem existingItem = menu.findItem(id);
		if(existingItem == null)
		{
			menu.add(Menu.NONE, id, Menu.NONE, stringID);
		}
	}

	/**
	 * Plays the shown track, or starts a download in download mode. Local files and assets play
	 * directly from the seek bar position. Remote items that are not live streams play from the
	 * cache when cached, stream in STREAM mode, and are otherwise downloaded when downloadable and
	 * storage is present. Before playing or downloading, each branch records the seek position in
	 * the cache.
	 */
	private void playEpisode(PlayerType mode)
	{
		if(playlist != null && playlist.isValidIndex(trackIndex))
		{
			// The service gets this playlist with autoplay before any play intent is sent, so
			// TRACK_INDEX indexes into it.
			if(audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}

			AudioItem item = playlist.getItem(trackIndex);
			if(item != null)
			{
				if(!item.isLocalFile() && !item.isAsset())
				{
					if(!item.isLiveStream() && item.isRemote())
					{
						if(cacheService != null)
						{
							if(cacheService.isCached(item.uri))
							{
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								// SEEK_TO is the seek bar progress in milliseconds, so playback
								// resumes where the bar stands. For example, 90000 starts 90 s
								// into the episode.
								int seekPosition = getSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
								cacheService.setPosition(item.uri, seekPosition);
								// The status reads STREAMING only when the service is already
								// streaming this same file. Otherwise it reads PLAYING.
								updateStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
								startAudioService(intent);
								return;
							}
							if(mode == PlayerType.STREAM)
							{
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
								cacheService.setPosition(item.uri, seekPosition);
								// In stream mode the status reads PLAYING only when the service is
								// already playing this file from local storage. Otherwise it reads
								// STREAMING.
								updateStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
								startAudioService(intent);
								return;
							}
							// Download mode: the position is saved first so playback can resume
							// there once the file is in the cache. Nothing happens when the status
							// is queued, downloading, downloaded or playing.
							if(isDownloadable(item.uri))
							{
								String url = item.uri;
								if(url != null && url.length() > 0)
								{
									if(StorageUtils.isStorageAvailable())
									{
										cacheService.setPosition(item.uri, getSeekPosition());
										// The second argument is true here, and the failure toast
										// appears only when download reports it could not start.
										if(!cacheService.download(url, true))
										{
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
										return;
									}
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
								return;
							}
						}
						else
						{
							// Without a bound cache service, a remote episode cannot be checked or
							// fetched, so only a toast is shown.
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					if(cacheService != null)
					{
						cacheService.setPosition(item.uri, seekPosition);
					}
					updateStatusText(CacheItem.CacheStatus.PLAYING);
					startAudioService(intent);
				}
			}
		}
	}

	/**
	 * Builds the long-press menu from cache and playback state. Nothing is added until both the
	 * cache service and the playlist exist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		if(menu == null)
		{
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if(cacheService != null && playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			// For a remote episode not yet in the cache, the menu offers download, cancel, stream,
			// pause and stop as the current statuses allow.
			if(item != null && item.isRemote() && !cacheService.isCached(getCurrentFileUrl()))
			{
				if(downloadEnabled && isDownloadable(getCurrentFileUrl()))
				{
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if(isQueuedOrDownloading(getCurrentFileUrl()))
				{
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}

				// Streaming is offered only when the cache status is not already one of streaming,
				// downloading, downloaded, playing or paused.
				boolean availableToStream = true;
				{
					String fileUri = getCurrentFileUrl();

					if(cacheService != null)
					{
						CacheItem.CacheStatus status = cacheService.getStatus(fileUri);
						if(status == CacheItem.CacheStatus.STREAMING ||
							status == CacheItem.CacheStatus.DOWNLOADING ||
							status == CacheItem.CacheStatus.DOWNLOADED ||
							status == CacheItem.CacheStatus.PLAYING ||
							status == CacheItem.CacheStatus.PAUSED)
						{
							availableToStream = false;
						}
					}
				}
				if(availableToStream)
				{
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}

				// isCurrentTrackPlaying is false without a service, so audioService is never
				// dereferenced while null.
				if(isCurrentTrackPlaying() && audioService.isPlaying())
				{
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if(isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
				{
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			else
			{
				if(audioService == null)
				{
					// With no service, isCurrentTrackPlaying returns false and the second operand
					// is skipped, so Play is added here in every case.
					if(!isCurrentTrackPlaying() || !audioService.isPlaying())
					{
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
				else
				{
					if(!isCurrentTrackPlaying() || !audioService.isPlaying())
					{
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if(isCurrentTrackPlaying() && audioService.isPlaying())
					{
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if(isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
			}

			// Rewind appears only when the bar is past the start.
			if(seekBar != null && seekBar.getProgress() > 0)
			{
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}

			if(cacheService.isCached(getCurrentFileUrl()))
			{
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Intent intent;

		// Ids 11 to 19 match those added in onCreateContextMenu. Any other id goes to the
		// superclass.
		switch(item.getItemId())
		{
			case 11: // Download and play
			{
				if(playlist == null)
					return true;

				AudioItem currentItem = playlist.getItem(trackIndex);
				if(currentItem == null)
					return true;

				// A fresh request code keeps this play PendingIntent from being merged with
				// earlier ones built for other tracks.
				int requestCode = RequestCodes.next();
				PendingIntent playIntent = Podcast_1609844831_40d19fc2be.getPlayPendingIntent(this, playlist, trackIndex, currentItem.title, requestCode);

				if(cacheService != null)
				{
					cacheService.download(getCurrentFileUrl(), false, true, playIntent);
				}
				else
				{
					// Without a bound cache service, the same request goes to the service as a
					// DOWNLOAD intent carrying the autoplay flag and the play intent.
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
					startService(intent);
				}
				getString(R.string.Podcast_1609844831_40d19fc2be_activity_title);
				break;
			}
			case 12: // Download only
			{
				if(cacheService != null)
				{
					cacheService.download(getCurrentFileUrl(), false);
				}
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			}
			case 13: // Cancel
			{
				if(cacheService != null)
				{
					cacheService.cancelDownload(getCurrentFileUrl());
				}
				break;
			}
			case 14: // Stream & Play
				// Forces streaming whatever player type is stored.
				playEpisode(PlayerType.STREAM);
				String message = getString(R.string.Podcast_1609844831_40d19fc2be_activity_title);
				break;
			case 15: // Play
				playEpisode(playMode);
				message = getString(R.string.Podcast_1609844831_40d19fc2be_activity_title);
				break;
			case 16: // Pause
				if(isCurrentTrackPlaying())
				{
					pausePlayback();
				}
				break;
			case 17: // Stop
				// STOP is sent whenever this playlist is in the service, even if another of its
				// tracks is the one playing.
				if(isPlaylistPlaying())
				{
					intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
					startService(intent);
				}
				break;
			case 18: // Rewind to beginning
				if(isPlaylistPlaying())
				{
					// The service seeks to 0, and 0 is stored for the playlist's current item,
					// which need not be the shown one. The bar is reset only when the shown track
					// is the one playing.
					audioService.seekTo(0);

					if(cacheService != null && playlist != null)
					{
						AudioItem savePosition = playlist.getCurrentItem();
						if(savePosition != null)
						{
							cacheService.setPosition(savePosition.uri, 0);
						}
					}
					if(getSeekBar() != null && isCurrentTrackPlaying())
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				break;
			case 19: // Delete
				if(cacheService != null)
				{
					cacheService.delete(getCurrentFileUrl());
				}
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					startService(intent);
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// Keeps the four items whose visibility changes later. The share item is either pinned to
		// the action bar with its icon or removed.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if(showShareOption)
		{
			MenuItem item = menu.findItem(R.id.share);
			if(item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Goto is shown when this playlist is loaded in the service and its current index is a
		// track other than the one shown.
		if(gotoCurrentItem != null)
		{
			if(playlist != null && audioService != null)
			{
				boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();

				gotoCurrentItem.setVisible(playlistPlaying && currentIndex != -1 && currentIndex != trackIndex);
			}
			else
			{
				gotoCurrentItem.setVisible(false);
			}
		}

		// Download, cancel and delete are all hidden when downloads are off or no cache service or
		// playlist is available.
		if(!downloadEnabled || cacheService == null || playlist == null)
		{
			if(downloadItem != null)
			{
				downloadItem.setVisible(false);
			}
			if(cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(false);
			}
			if(deleteItem != null)
			{
				deleteItem.setVisible(false);
			}
		}
		else
		{
			String fileName = getCurrentFileUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean isAudio = item != null && item.isRemote();
			// playable means a remote item that is not cached yet. Download also needs a
			// downloadable status, cancel needs QUEUED or DOWNLOADING, and delete needs a
			// downloadable item that is already cached.
			boolean playable = isAudio && !cacheService.isCached(fileName);

			if(downloadItem != null)
			{
				downloadItem.setVisible(playable && isDownloadable(fileName));
			}
			if(cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(playable && isQueuedOrDownloading(fileName));
			}
			if(deleteItem != null)
			{
				deleteItem.setVisible((item != null) && item.isDownloadable() && cacheService.isCached(getCurrentFileUrl()));
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;

		switch(item.getItemId())
		{
			case R.id.preferences:
			{
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			}
			case R.id.stop:
			{
				if(isPlaylistPlaying())
				{
					intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			}
			case R.id.rewind:
			{
				if(isPlaylistPlaying())
				{
					// Same rewind as the context menu: the service and the stored position of its
					// current item go to 0, and the bar resets only for the playing track.
					audioService.seekTo(0);

					if(cacheService != null && playlist != null)
					{
						AudioItem savePosition = playlist.getCurrentItem();
						if(savePosition != null)
						{
							cacheService.setPosition(savePosition.uri, 0);
						}
					}
					if(getSeekBar() != null && isCurrentTrackPlaying())
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;
			}
			case R.id.goto_current_track:
			{
				if(playlist != null)
				{
					int currentIndex = playlist.getCurrentIndex();
					// -1 means the playlist has no current track.
					if(currentIndex != -1)
					{
						showTrack(currentIndex);
						return true;
					}
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case R.id.share:
			{
				// Builds "title (artist, album, date) uri". The parts are joined with commas, and
				// the parentheses appear only when at least one part is non-empty. For example,
				// artist "A", no album and a parseable date give "T (A, date) uri". A date that
				// does not parse is left out, which leaves "T () uri" when it is the only part.
				// Without a playlist, the activity title is shared instead.
				String shareText = "";
				String listeningTo = getTitle().toString();

				if(playlist != null)
				{
					AudioItem track = playlist.getItem(trackIndex);
					if(track != null)
					{
						shareText = track.title;

						String artist = track.artist;
						String album = track.album;
						String pubDate = track.date;

						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasPubDate = pubDate != null && pubDate.length() > 0;

						if(hasArtist || hasAlbum || hasPubDate)
						{
							shareText += " (";
							if(hasArtist)
							{
								shareText += artist;
								if(hasAlbum)
									shareText += ", " + album;
								if(hasPubDate)
								{
									Date parsedDate = DateParser.parse(pubDate);
									if(parsedDate != null)
									{
										shareText += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else if(hasAlbum)
							{
								shareText += album;
								if(hasPubDate)
								{
									Date parsedDate = DateParser.parse(pubDate);
									if(parsedDate != null)
									{
										shareText += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else if(hasPubDate)
							{
								Date parsedDate = DateParser.parse(pubDate);
								if(parsedDate != null)
								{
									shareText += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							shareText += ")";
						}

						shareText += " ";
						shareText += track.uri;
					}
					// If the track is missing, shareText is still empty here, so an empty string
					// is passed to listening_to.
					listeningTo = shareText;
				}

				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");

				listeningTo = getString(R.string.listening_to, listeningTo);
				intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
				startActivity(intent);

				return true;
			}
			case R.id.download:
			{
				// Same download path as the context menu's download-only entry, without autoplay.
				if(cacheService != null)
				{
					cacheService.download(getCurrentFileUrl(), false);
				}
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			}
			case R.id.cancel_download:
			{
				if(cacheService != null)
				{
					// Only a bound cache service can cancel. Otherwise the selection does nothing.
					cacheService.cancelDownload(getCurrentFileUrl());
				}
				break;
			}
			case R.id.delete:
			{
				if(cacheService != null)
				{
					cacheService.delete(getCurrentFileUrl());
				}
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					startService(intent);
				}
				break;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * True only for a non-empty path equal to the shown track's URI. Null or empty never matches,
	 * even when no track is shown and the current URL is empty.
	 */
	private boolean isCurrentFile(String listeningFile)
	{
		boolean nowPlayingCurrent = false;

		String currentFile = getCurrentFileUrl();
		if(listeningFile != null && listeningFile.length() > 0)
		{
			if(listeningFile.equals(currentFile))
			{
				nowPlayingCurrent = true;
			}
		}
		return nowPlayingCurrent;
	}

	/**
	 * Returns NONE when no cache service is bound.
	 */
	private CacheItem.CacheStatus getCacheStatus(String nowPlayingFile)
	{
		CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;
		if(cacheService != null)
		{
			status = cacheService.getStatus(nowPlayingFile);
		}
		return status;
	}

	private void setStatusMessage(String message)
	{
		if(statusText == null)
		{
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if(statusText != null)
		{
			statusText.setText(message);
		}
	}

	/**
	 * Shows the cache's status for the path. Without a cache service the status text is left
	 * unchanged.
	 */
	private void refreshCacheStatus(String filePath)
	{
		CacheItem.CacheStatus updateStatus = CacheItem.CacheStatus.NONE;
		if(cacheService != null)
		{
			updateStatus = cacheService.getStatus(filePath);
			updateStatusText(updateStatus);
		}
	}

	/**
	 * Switches the screen to the playlist item at index and refreshes every dependent view. An
	 * index with no item leaves trackIndex and the screen unchanged.
	 */
	private void showTrack(int index)
	{
		if(playlist != null)
		{
			AudioItem track = playlist.getItem(index);
			if(track != null)
			{
				trackIndex = index;

				String title = track.title;
				String description = track.description;
				String formattedDate = "";
				// Dates are shown relative to now, at minute resolution, with abbreviated months.
				// A date that does not parse is shown as stored.
				if(track.date != null && track.date.length() > 0)
				{
					Date parsedDate = DateParser.parse(track.date);
					Date now = new Date();
					if(parsedDate != null)
					{
						formattedDate = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					}
					else
					{
						formattedDate = track.date;
					}
				}

				TextView topTextView = (TextView)findViewById(R.id.title_text);
				if(topTextView != null)
				{
					topTextView.setText(title);
				}

				String trackText = null;
				TextView bodyTextView = (TextView)findViewById(R.id.track_text);
				if(trackIndex != -1 && playlist != null)
				{
					// The position is shown 1-based: index 0 in a 12-item playlist gives the
					// arguments 1 and 12.
					trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if(bodyTextView != null)
					{
						bodyTextView.setText(trackText);
						bodyTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(bodyTextView != null)
					{
						bodyTextView.setVisibility(View.GONE);
					}
				}

				bodyTextView = (TextView)findViewById(R.id.date_text);
				if(formattedDate != null && formattedDate.length() > 0)
				{
					if(bodyTextView != null)
					{
						bodyTextView.setText(formattedDate);
						bodyTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(bodyTextView != null)
					{
						bodyTextView.setVisibility(View.GONE);
					}
				}

				TextView descriptionView = (TextView)findViewById(R.id.description_text);
				if(descriptionView != null)
				{
					// A missing description is replaced by the no_description text.
					if(description == null)
					{
						description = getString(R.string.no_description);
					}
					descriptionView.setText(description);
				}

				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View dividerView = findViewById(R.id.artist_line);
				bodyTextView = (TextView)findViewById(R.id.artist_text);

				String artist = "";
				if(artist.length() > 0)
				{
					if(artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(dividerView != null)
					{
						dividerView.setVisibility(View.VISIBLE);
					}
					if(bodyTextView != null)
					{
						bodyTextView.setText(artist);
						bodyTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if(dividerView != null)
					{
						dividerView.setVisibility(View.GONE);
					}
					if(bodyTextView != null)
					{
						bodyTextView.setVisibility(View.GONE);
					}
				}

				String trackFile = track.uri;
				// Status, progress bar, saved position, menus and playback state are refreshed in
				// that order. syncPlaybackState runs last, so a live service state overrides the
				// cached position and status.
				refreshCacheStatus(trackFile);

				CacheItem.CacheStatus fileStatus = getCacheStatus(trackFile);
				// The progress bar stays only while the file is downloading. Later PROGRESS
				// broadcasts can show it again.
				if(fileStatus != CacheItem.CacheStatus.DOWNLOADING)
				{
					hideDownloadProgress();
				}

				// track.duration is in seconds and the seek bar works in milliseconds, so 90 s
				// sets max 90000. A zero duration leaves the previous total text and max in place.
				if(track.duration > 0)
				{
					String totalTime = FormatUtils.formatDuration(track.duration);

					setTotalTimeText(totalTime);
					if(getSeekBar() != null)
					{
						seekBar.setMax(track.duration * 1000);
					}
				}
				restoreCachedProgress(trackFile);

				updateGotoMenuItem();
				updateMenuItems();
				syncPlaybackState();

				String activityTitle = getString(R.string.Podcast_1609844831_40d19fc2be_activity_title);
				String fullTitle = "Podcast" + " (" + ActivityUtils.getActivityTitle(this, sectionId) + ")";
			}
		}
	}

	/**
	 * Lazily finds the total-time view and skips the update if the layout has none.
	 */
	private void setTotalTimeText(String totalTime)
	{
		if(totalTimeText == null)
		{
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if(totalTimeText != null)
		{
			totalTimeText.setText(totalTime);
		}
	}

	private void setCurrentTimeText(String currentTime)
	{
		if(currentTimeText == null)
		{
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if(currentTimeText != null)
		{
			currentTimeText.setText(currentTime);
		}
	}

	/**
	 * Finds the bar on first use. onStop and setupSeekBar reset the cached reference.
	 */
	private SeekBar getSeekBar()
	{
		if(seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * True when the service holds the same playlist as this screen, whatever track it is on.
	 */
	private boolean isPlaylistPlaying()
	{
		boolean playlistPlaying = false;
		if(audioService != null)
		{
			if(playlist != null)
			{
				Playlist serviceList = audioService.getPlaylist();
				playlistPlaying = playlist.isSamePlaylist(serviceList);
			}
		}
		return playlistPlaying;
	}

	/**
	 * Compares the playlist's own current index with the shown track, without asking the service.
	 */
	private boolean isCurrentTrack()
	{
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * True when the service holds this playlist and its currentIndex is the shown track. It does
	 * not check whether playback is running.
	 */
	private boolean isCurrentTrackPlaying()
	{
		boolean currentPlaying = false;
		if(audioService != null)
		{
			if(playlist != null)
			{
				Playlist serviceList = audioService.getPlaylist();
				int audioIndex = audioService.currentIndex;
				currentPlaying = playlist.isSamePlaylist(serviceList) && (audioIndex == trackIndex);
			}
		}
		return currentPlaying;
	}

	/**
	 * Marks the file PAUSED in the cache before asking the service to pause. Nothing happens
	 * unless the service is on this track.
	 */
	private void pausePlayback()
	{
		if(isCurrentTrackPlaying())
		{
			if(cacheService != null)
			{
				cacheService.setStatus(getCurrentFileUrl(), CacheItem.CacheStatus.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	/**
	 * Returns 0 when the layout has no seek bar.
	 */
	private int getSeekPosition()
	{
		int seekPosition = 0;
		if(getSeekBar() != null)
		{
			seekPosition = seekBar.getProgress();
		}
		return seekPosition;
	}

	/**
	 * Returns an empty string, not null, when there is no playlist or no item at trackIndex. The
	 * URL comparisons in the receivers rely on this.
	 */
	private String getCurrentFileUrl()
	{
		String fileName = "";
		if(playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if(item != null)
			{
				fileName = item.uri;
			}
		}
		return fileName;
	}

	/**
	 * False without a cache service, and false when the status is queued, downloading, downloaded
	 * or playing. Any other status, including NONE, allows a download.
	 */
	private boolean isDownloadable(String fileUri)
	{
		if(cacheService == null)
			return false;

		CacheItem.CacheStatus status = cacheService.getStatus(fileUri);
		return status != CacheItem.CacheStatus.QUEUED &&
			status != CacheItem.CacheStatus.DOWNLOADING &&
			status != CacheItem.CacheStatus.DOWNLOADED &&
			status != CacheItem.CacheStatus.PLAYING;
	}

	private boolean isDownloading(String fileUri)
	{
		if(cacheService == null)
			return false;

		CacheItem.CacheStatus status = cacheService.getStatus(fileUri);
		return status == CacheItem.CacheStatus.DOWNLOADING;
	}

	/**
	 * False without a cache service. True for both waiting and active downloads.
	 */
	private boolean isQueuedOrDownloading(String fileUri)
	{
		if(cacheService == null)
			return false;

		CacheItem.CacheStatus status = cacheService.getStatus(fileUri);
		return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
	}


	/**
	 * Lazily finds the download progress bar and hides it if present.
	 */
	private void hideDownloadProgress()
	{
		if(downloadProgress == null)
		{
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if(downloadProgress != null)
		{
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows goto when this playlist is in the service and the shown track is not the playlist's
	 * current one. The menu is invalidated only when visibility actually changes.
	 */
	private void updateGotoMenuItem()
	{
		if(gotoCurrentItem != null)
		{
			boolean previousValue = gotoCurrentItem.isVisible();
			boolean newValue = false;
			if(audioService != null && trackIndex != -1 && isPlaylistPlaying())
			{
				if(!isCurrentTrack())
				{
					newValue = true;
				}
			}

			if(previousValue != newValue)
			{
				gotoCurrentItem.setVisible(newValue);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Counterpart of onPrepareOptionsMenu for use from receivers. It sets visibility directly and
	 * invalidates the menu only if at least one item changed. Here cancel requires the DOWNLOADING
	 * status alone.
	 */
	private void updateMenuItems()
	{
		boolean invalidateMenu = false;
		if(cacheService != null && playlist != null)
		{
			String fileName = getCurrentFileUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean isAudio = item != null && item.isRemote();
			boolean playable = isAudio && !cacheService.isCached(fileName);

			if(downloadItem != null)
			{
				boolean previousValue = downloadItem.isVisible();
				boolean newValue = playable && isDownloadable(fileName);
				if(previousValue != newValue)
				{
					downloadItem.setVisible(newValue);
					invalidateMenu = true;
				}
			}
			if(cancelDownloadItem != null)
			{
				boolean previousValue = cancelDownloadItem.isVisible();
				boolean newValue = playable && isDownloading(fileName);
				if(previousValue != newValue)
				{
					cancelDownloadItem.setVisible(newValue);
					invalidateMenu = true;
				}
			}
			if(deleteItem != null)
			{
				boolean previousValue = deleteItem.isVisible();
				boolean newValue = (item != null) && item.isDownloadable() && cacheService.isCached(getCurrentFileUrl());
				if(previousValue != newValue)
				{
					deleteItem.setVisible(newValue);
					invalidateMenu = true;
				}
			}
		}
		else
		{
			if(downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				invalidateMenu = true;
			}
			if(cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				invalidateMenu = true;
			}
			if(deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				invalidateMenu = true;
			}
		}

		if(invalidateMenu)
		{
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * STOPPED and READY clear the text. Every other status shows its own label.
	 */
	private void updateStatusText(CacheItem.CacheStatus status)
	{
		if(statusText == null)
		{
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if(statusText != null)
		{
			if(status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY)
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
	 * Only one of play and pause is visible, and the button area's click goes to the matching
	 * action, so tapping it pauses while playing and plays otherwise.
	 */
	private void setPlayPauseVisibility(boolean playing)
	{
		if(playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}

		if(buttonsView != null)
		{
			View.OnClickListener listener = playing ? pauseListener : playListener;
			buttonsView.setOnClickListener(listener);
		}

		if(playButton != null)
		{
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if(pauseButton != null)
		{
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	private void setupSeekBar()
	{
		// The seek bar view is always looked up again here. Nothing else happens without a bound
		// service.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null && audioService != null)
		{
			boolean playingThisList = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean playingFile = playingThisList && audioService.currentIndex == trackIndex;

			// While the service is prepared on this file, the bar is driven from the live duration
			// and position, and updates are scheduled if it is playing.
			if(audioService.isPrepared() && playingFile)
			{
				seekBar.setMax(audioService.getDuration());

				String currentTime;

				int seekPosition = audioService.getPosition();
				if(seekPosition > 0)
				{
					seekBar.setProgress(seekPosition);
					currentTime = FormatUtils.formatMilliseconds(seekPosition);
				}
				else
				{
					seekBar.setProgress(0);
					currentTime = "0:00";
				}
				setCurrentTimeText(currentTime);

				int duration = audioService.getDuration();
				String duarionText = duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00";
				setTotalTimeText(duarionText);

				if(audioService.isPlaying())
				{
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else
			{
				// Otherwise the bar shows the cache's saved position for the shown track, or 0
				// when none is saved.
				AudioItem track = playlist != null ? playlist.getItem(trackIndex) : null;
				if(cacheService != null && track != null)
				{
					int savedPosition = cacheService.getPosition(track.uri);
					String currentTime;
					if(savedPosition > 0)
					{
						int seekPosition = savedPosition;
						seekBar.setProgress(seekPosition);
						currentTime = FormatUtils.formatMilliseconds(seekPosition);
					}
					else
					{
						seekBar.setProgress(0);
						currentTime = "0:00";
					}
					setCurrentTimeText(currentTime);
				}
				else
				{
					seekBar.setProgress(0);
				}
			}
			// A user drag seeks the service only when it is on this track. The time text and the
			// cached position update either way, so a drag on a track that is not playing sets
			// where Play will start.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					if(!fromUser || audioService == null)
						return;

					boolean playingThisList = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean playingFile = playingThisList && audioService.currentIndex == trackIndex;
					if(playingFile)
					{
						audioService.seekTo(progress);
					}
					setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
					if(cacheService != null)
					{
						cacheService.setPosition(getCurrentFileUrl(), progress);
					}
				}

				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});

			// Play or pause is chosen from whether the service is playing this exact file.
			boolean playing = audioService.isPlaying() && playingFile;
			setPlayPauseVisibility(playing);
		}
	}

	/**
	 * Sets the bar to 0 and the time text to 0:00, looking up the bar if needed.
	 */
	private void resetProgress()
	{
		if(seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Applies the service's current state to the UI with the same rules as STATE_CHANGED, but
	 * without checking which track the service is on.
	 */
	private void syncPlaybackState()
	{
		if(audioService != null)
		{
			setPlayPauseVisibility(audioService.isPlaying());
			AudioService.PlaybackState audioState = audioService.getState();
			if(audioState == AudioService.PlaybackState.Playing)
			{
				setupSeekBar();
				stopBlinking();
				String fileUri = getCurrentFileUrl();
				CacheItem.CacheStatus updateStatus = resolveCacheStatus(fileUri, CacheItem.CacheStatus.PLAYING);
				updateStatusText(updateStatus);
			}
			else if(audioState == AudioService.PlaybackState.Paused)
			{
				startBlinking();
				updateStatusText(CacheItem.CacheStatus.PAUSED);
			}
			else if(audioState == AudioService.PlaybackState.Stopped)
			{
				resetProgress();
				stopBlinking();
				String fileUri = getCurrentFileUrl();
				CacheItem.CacheStatus updateStatus = resolveCacheStatus(fileUri, CacheItem.CacheStatus.STOPPED);
				updateStatusText(updateStatus);
			}
			else if(audioState == AudioService.PlaybackState.Preparing)
			{
				stopBlinking();
				if(playlist != null)
				{
					AudioItem track = playlist.getItem(trackIndex);
					if(track != null && track.isRemote() &&
						(cacheService == null || !cacheService.isCached(track.uri)))
					{
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}

	/**
	 * Shows the saved position for fileUri, or resets to 0:00 when none is saved or there is no
	 * seek bar. Without a cache service nothing changes.
	 */
	private void restoreCachedProgress(String fileUri)
	{
		if(cacheService != null)
		{
			int savedPosition = cacheService.getPosition(fileUri);
			if(savedPosition > 0 && getSeekBar() != null)
			{
				int seekPosition = savedPosition;

				seekBar.setProgress(seekPosition);
				String seekText = FormatUtils.formatMilliseconds(seekPosition);

				setCurrentTimeText(seekText);
			}
			else
			{
				resetProgress();
			}
		}
	}

	/**
	 * Starts the blink timer so BlinkRunnable toggles the time text.
	 */
	private void startBlinking()
	{
		if(blinkTimer != null)
		{
			blinkTimer.start();
		}
	}

	/**
	 * Stopping also forces the time text visible, so a blink never leaves it hidden. Both steps
	 * are skipped until the time text view has been found.
	 */
	private void stopBlinking()
	{
		if(blinkTimer != null && currentTimeText != null)
		{
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A color of -1 reads the text color from the toolbar theme attribute. If that attribute is
	 * not set, the previous textColor stays. The color tints the play and pause icons with SRC_IN,
	 * which keeps only the icon's shape, and colors the time, status, track and date texts.
	 */
	private void applyThemeColor(int color)
	{
		if(color == -1)
		{
			int attribute = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if(attribute != 0)
			{
				int themeID = attribute;
				textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeID));
			}
		}
		else
		{
			textColor = color;
		}

		ImageView playView = (ImageView)findViewById(R.id.play);
		if(playView != null)
		{
			playView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView = (ImageView)findViewById(R.id.pause);
		if(pauseView != null)
		{
			pauseView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView)findViewById(R.id.time_current);
		if(textView != null)
		{
			textView.setTextColor(textColor);
		}
		textView = (TextView)findViewById(R.id.status_text);
		if(textView != null)
		{
			textView.setTextColor(textColor);
		}
		textView = (TextView)findViewById(R.id.time_total);
		if(textView != null)
		{
			textView.setTextColor(textColor);
		}

		// Apply text colors
		TextView trackText = (TextView)findViewById(R.id.track_text);
		if(trackText != null)
		{
			trackText.setTextColor(textColor);
		}
		TextView dateText = (TextView)findViewById(R.id.date_text);
		if(dateText != null)
		{
			dateText.setTextColor(textColor);
		}
	}

}
