/*
 * Shows one episode from a podcast playlist, with play and pause buttons, a seek bar, status text
 * and menus to download, delete or stream it. The shown episode is `trackIndex` into `playlist`,
 * and `getCurrentUrl` turns that into the uri used for every cache lookup and broadcast match.
 * `onStart` binds the audio and cache services and registers three local broadcast receivers, and
 * `onStop` undoes all of that. Each receiver ignores broadcasts for any other uri or track and
 * updates the controls, status text and menu items. Playback commands go to the audio service as
 * intents through `startService`. Cache actions call the bound cache service directly, or send an
 * equivalent intent when it is not bound.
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

public class Podcast_1604926714_d66cf3dd56_Episode extends MivorioActivity
{

	/**
	 * -1 means not looked up yet. `onCreate` fills it from `ActivityUtils.indexOfActivityClass`,
	 * and `loadTrack` passes it to `ActivityUtils.getActivityTitle`.
	 */
	int accentId = -1;
	
	/**
	 * Position of the shown episode in `playlist`, or -1 when none is loaded. `loadTrack` sets it
	 * only after finding an item at the index. It is saved under the "Track" key so a recreated
	 * activity reloads the same episode.
	 */
	private int trackIndex = -1;

	private Playlist playlist;
	private boolean shareEnabled = true;
	/**
	 * Static, so the flag is shared by every instance. When false, both menus leave out the
	 * download entries.
	 */
	private static boolean downloadsEnabled = true;

	/**
	 * Cached by `onCreateOptionsMenu` so receivers and `updateCacheMenuItems` can toggle
	 * visibility later. They stay null until the menu exists, so every use checks for null.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View controlsView;

	private int backgroundColor;
	/**
	 * Default tint for icons and text until `applyTextColor` resolves a color from the theme or
	 * from `applyColors`.
	 */
	private int textColor = -536870913;

	/**
	 * Set in `onCreate`; the three receivers register with it in `onStart` and unregister in
	 * `onStop`.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Kept as fields so `updateControls` can switch which listener the whole controls area
	 * triggers without building new objects.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Handles the audio service's state, position, track and error broadcasts for the episode on
	 * screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();

			// STATE_CHANGED carries the state name, the player type and the item being played.
			if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				final String playbackState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				final AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// 2 is the player type this activity sends with each PLAY intent and sets on the
				// service. Controls follow the broadcast only when the playlist's current index is
				// the shown track and the broadcast item is that same item. Any other broadcast
				// means this episode is not the one playing.
				if(playerType == 2 && playlist != null && item != null && playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem()))
				{
					// `valueOf` throws if the state extra is missing or is not a constant name.
					final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(playbackState);

					// Only Playing shows the pause button; every other state shows play.
					updateControls(state == AudioService.PlaybackState.Playing);

					// Update status
					if(state == AudioService.PlaybackState.Playing)
					{
						// Re-reads duration and position from the service and starts the
						// once-a-second `progressUpdater`.
						refreshPlayback();
						startBlink();
						// A stored cache status wins over the fallback. For example, DOWNLOADED
						// stays on screen, while NONE gives way to PLAYING.
						setCacheStatusText(resolveCacheStatus(getCurrentUrl(), CacheItem.CacheStatus.PLAYING));
					}
					else if(state == AudioService.PlaybackState.Paused)
					{
						stopBlink();
						setCacheStatusText(CacheItem.CacheStatus.PAUSED);
					}
					else if(state == AudioService.PlaybackState.Stopped)
					{
						// A stopped track shows position zero.
						resetSeekBar();
						startBlink();
						setCacheStatusText(resolveCacheStatus(getCurrentUrl(), CacheItem.CacheStatus.STOPPED));
					}
					else if(state == AudioService.PlaybackState.Preparing)
					{
						startBlink();
						if(playlist != null)
						{
							final AudioItem playItem = playlist.getItem(trackIndex);
							// "Buffering" is shown only when the audio must come from the network:
							// the item is downloadable and either the cache service is unbound or
							// the item is not cached.
							if(playItem != null && playItem.isDownloadable() && (cacheService == null || !cacheService.isCached(playItem.uri)))
								setStatusText(getString(R.string.buffering));
						}
					}

					if(AudioService.PlaybackState.valueOf(playbackState) == AudioService.PlaybackState.Playing)
					{
						// Playing may have moved the service to another track of this playlist, so
						// the goto item's visibility is recomputed.
						updateGotoMenuItem();
					}
				}
				else
				{
					// Another player or track is active, so the shown episode is drawn as idle at
					// zero.
					resetSeekBar();
					updateControls(false);
					startBlink();
				}
			}
			else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				final String urlString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// `isCurrentUrl` rejects a null or empty uri, so position updates apply only to
				// the shown episode.
				if(isCurrentUrl(urlString))
				{
					final int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

					final SeekBar seekBarControl = getSeekBar();
					if(seekBarControl != null)
					{
						// `getSeekBar` has already cached the view in `seekBar`, so the field is
						// used directly.
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}

					if(cacheService != null)
					{
						// Stores the position so `updateCachedProgress` can restore it when the
						// episode is reopened.
						cacheService.setPosition(urlString, position);
					}
				}
			}
			else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				final int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Follows the service to its new track only while it plays this activity's
				// playlist. An index with no item is ignored by `loadTrack`.
				if (index != trackIndex && isPlayingThisEpisode())
				{
					loadTrack(index);
				}
			}
			else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// The error status is shown only while bound to the audio service.
				if(audioService != null)
				{
					setCacheStatusText(CacheItem.CacheStatus.ERROR);
				}
			}

		}
	}

	/**
	 * Tracks file download progress, cancellation and errors for the shown episode's uri.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				final String fromUriString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// Each branch of this receiver matches a non-empty FROM_URI against the current
				// uri; `getCurrentUrl` returns "" when no item is shown, so nothing matches then.
				if(fromUriString != null && fromUriString.length() > 0 && fromUriString.equals(getCurrentUrl()))
				{
					long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// A total of 0 means the size is unknown, so only the byte count so far is
					// shown and the progress bar is left as it is.
					if(total > 0)
					{
						setStatusText(FormatUtils.formatByteRange(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));

						// `ProgressBar` works in ints, so both byte counts are converted. For
						// example, 5000 of 20000 bytes fills a quarter of the bar; once progress
						// reaches total, the bar is hidden.
						final int progressInt = FormatUtils.toIntExact(progress);
						final int totalInt = FormatUtils.toIntExact(total);

						// Found lazily and kept in the field, like the other view lookups in this
						// class.
						if(downloadProgress == null)
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);

						if(downloadProgress != null)
						{
							downloadProgress.setMax(totalInt);
							downloadProgress.setProgress(progressInt);
							downloadProgress.setVisibility(progressInt < totalInt ? View.VISIBLE : View.GONE);
						}
					}
					else
					{
						setStatusText(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
					}
					// The download and cancel items depend on cache status, which changes as the
					// download moves on.
					updateCacheMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				final String fromUriString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUriString != null && fromUriString.length() > 0 && fromUriString.equals(getCurrentUrl()))
				{
					setCacheStatusText(CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateCacheMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				final String fromUriString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUriString != null && fromUriString.length() > 0 && fromUriString.equals(getCurrentUrl()))
				{
					final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if(errorMessage != null && errorMessage.length() > 0)
						setStatusText(context.getString(R.string.error_message, errorMessage));
					else
						setCacheStatusText(CacheItem.CacheStatus.ERROR);

					hideDownloadProgress();
					updateCacheMenuItems();
				}
			}
		}
	}

	/**
	 * Handles cache-service broadcasts about loading, downloading, deleting and status changes for
	 * the shown episode.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			if("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				final String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only the two cache files this activity uses count: the shared file it merges and
				// the podcast's own file it makes current in `cacheConnection`.
				if(fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604926714_d66cf3dd56_cache.dat")))
				{
					updateCacheMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				final String fromUriString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUriString != null && fromUriString.length() > 0 && fromUriString.equals(getCurrentUrl()))
				{
					updateCacheMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				// A finished download and an item already in the cache are handled the same way.
				final String fromUriString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUriString != null && fromUriString.length() > 0 && fromUriString.equals(getCurrentUrl()))
				{
					hideDownloadProgress();
					updateCacheMenuItems();
					setCacheStatusText(CacheItem.CacheStatus.DOWNLOADED);
					if (cacheService != null && playlist != null)
					{
						// Save the current position
						final int progress = isPlayingCurrent() ? audioService.getPosition() : -1;
						// `progress` is -1 when the service is not playing this track; then only
						// the status is stored and the saved position is left unchanged.
						if (progress != -1)
							cacheService.setPositionAndStatus(fromUriString, progress, CacheItem.CacheStatus.DOWNLOADED);
						else
							cacheService.setStatus(fromUriString, CacheItem.CacheStatus.DOWNLOADED);
					}
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				final String fromUriString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUriString != null && fromUriString.length() > 0 && fromUriString.equals(getCurrentUrl()))
				{
					// "Deleted" shows first. The delayed task then replaces it with the real
					// state: PLAYING or PAUSED from the audio service, otherwise the cache status.
					setStatusText(context.getString(R.string.status_deleted));
					if(handler != null)
					{
						// Runs on the activity's handler 4500 ms later, so the deleted message
						// stays readable for that time.
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								// Update the status
								if(audioService != null)
								{
									if(audioService.isPlaying())
										setCacheStatusText(CacheItem.CacheStatus.PLAYING);
									else if(audioService.isPaused())
										setCacheStatusText(CacheItem.CacheStatus.PAUSED);
									else if(cacheService != null)
										setCacheStatusText(cacheService.getStatus(getCurrentUrl()));
								}
								else if(cacheService != null)
								{
									setCacheStatusText(cacheService.getStatus(getCurrentUrl()));
								}

								// Update menu items
								updateCacheMenuItems();
							}
						}, 4500L);
					}
					// The toast is shown even when the status refresh cannot be scheduled.
					Toast.makeText(Podcast_1604926714_d66cf3dd56_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				final String fromUriString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUriString != null && fromUriString.length() > 0 && fromUriString.equals(getCurrentUrl()))
				{
					setCacheStatusText(CacheItem.CacheStatus.CANCELLED);
					updateCacheMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				final String fromUriString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUriString != null && fromUriString.length() > 0 && fromUriString.equals(getCurrentUrl()))
				{
					final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if(errorMessage != null && errorMessage.length() > 0)
						setStatusText(context.getString(R.string.error_message, errorMessage));
					else
						setCacheStatusText(CacheItem.CacheStatus.ERROR);
					updateCacheMenuItems();
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				final String urlString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if(urlString != null && urlString.length() > 0 && urlString.equals(getCurrentUrl()))
				{
					final String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if(status != null)
					{
						// `valueOf` throws if the status string is not a `CacheStatus` constant
						// name.
						CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.valueOf(status);
						setCacheStatusText(cacheStatus);
						updateCacheMenuItems();
					}
				}
			}

		}
	}

	/**
	 * Both services are read from `WeakBinder` references in the connections and are null while
	 * unbound. Most methods check for null before using them.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloadReceiver;
	private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * The pending flags are set when `bindService` is called, so a second `onStart` before
	 * `onServiceConnected` does not bind again. `onStop` clears them.
	 */
	private boolean audioBound;
	private boolean cacheBound;
	private boolean audioBindPending;
	private boolean cacheBindPending;

	/**
	 * The player type preference, re-read in each `onStart`. The play button and the context
	 * menu's Play use it, and Stream overrides it.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the activity.
	 */
	private final Handler handler = new Handler();

	/**
	 * Static, so every instance shares one ad helper.
	 */
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must be set before `onStart`, which registers the receivers with it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		setActivityTitle(R.string.Podcast_1604926714_d66cf3dd56_activity_title);

		// Inflates the episode controls into the stub. An inflated id of -1 means the stub sets no
		// id of its own on the inflated view.
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if(viewStub != null)
		{
			viewStub.setLayoutResource(R.layout.episode_controls);
			viewStub.setInflatedId(-1);
			View inflatedView = viewStub.inflate();
			if(inflatedView == null)
				viewStub.setVisibility(View.GONE);
		}

		// The buttons and the controls area are registered for the context menu, so a long press
		// opens the play, download and delete choices.
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if(controlsView == null)
			controlsView = findViewById(R.id.buttons);
		if(controlsView != null)
		{
			registerForContextMenu(controlsView);
		}

		if(accentId == -1)
			accentId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604926714_d66cf3dd56");

		if(savedInstanceState != null)
		{
			// The restored index is loaded in `onStart`, once the playlist has been fetched.
			trackIndex = savedInstanceState.getInt("Track");
			if(playlist != null && trackIndex != -1)
			{
				loadTrack(trackIndex);
			}
		}

		if(playlist != null && trackIndex == -1)
		{
			// Get the ID from the extras
			final Intent intent = getIntent();
			if(intent != null)
			{
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604926714_d66cf3dd56_PlaylistManager.getCurrentPlaylist();
				loadTrack(index);
			}
		}

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, contentAdLayout);

		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// -1 asks `applyTextColor` to take the color from the toolbar theme.
		applyTextColor(-1);
	}

	@Override
	protected final void applyColors(final int color, final int foregroundColor)
	{
		// A color of -1 leaves the backgrounds as they are. The foreground is passed on either
		// way, and -1 there resolves from the theme.
		if(color != -1)
		{
			backgroundColor = color;

			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if(musicControls != null)
				musicControls.setBackgroundColor(backgroundColor);

			LinearLayout episodeHeader = (LinearLayout) findViewById(R.id.episode_header);
			if(episodeHeader != null)
				episodeHeader.setBackgroundColor(backgroundColor);
		}
		applyTextColor(foregroundColor);
	}

	// A color of -1 takes the text color from the toolbar theme
	private void applyTextColor(int color)
	{
		if(color == -1)
		{
			int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			// When the theme attribute is missing (0), `textColor` keeps its previous value.
			if(themeResId != 0)
			{
				color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
				textColor = color;
			}
		}
		else
		{
			textColor = color;
		}

		ImageView playImage = (ImageView)findViewById(R.id.play);
		// SRC_IN paints the icon's shape in the text color, tinting it to match.
		if(playImage != null)
			playImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

		ImageView pauseImage = (ImageView)findViewById(R.id.pause);
		if(pauseImage != null)
			pauseImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

		TextView currentTime = (TextView)findViewById(R.id.time_current);
		if(currentTime != null)
			currentTime.setTextColor(textColor);

		TextView status = (TextView)findViewById(R.id.status_text);
		if(status != null)
			status.setTextColor(textColor);

		TextView totalTime = (TextView)findViewById(R.id.time_total);
		if(totalTime != null)
			totalTime.setTextColor(textColor);

		TextView track = (TextView)findViewById(R.id.track_text);
		if(track != null)
			track.setTextColor(textColor);

		TextView date = (TextView)findViewById(R.id.date_text);
		if(date != null)
			date.setTextColor(textColor);
	}

	@Override
	protected final boolean isHomeActivity()
	{
		return true;
	}
	
	@Override
	protected final boolean isAdEnabled()
	{
		// Whether ads show is decided by the shared helper with the key "none".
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
		// The base class loads its ads first; the banner in the content area is then loaded again.
		super.loadAds();
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, contentAdLayout);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		// The menu is rebuilt on each long press from the current state. Ids 11 to 19 match the
		// cases in `onContextItemSelected`. Nothing is added unless the cache service is bound and
		// a playlist exists.
		super.onCreateContextMenu(menu, v, menuInfo);

		if(menu == null)
			return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if(cacheService != null && playlist != null)
		{
			final AudioItem item = playlist.getItem(trackIndex);

			// An item that cannot be downloaded or is already cached gets only play, pause and
			// stop. Otherwise the download choices are offered.
			if(item == null || !item.isDownloadable() || cacheService.isCached(getCurrentUrl()))
			{
				if(audioService == null)
				{
					// With no audio service, `isPlayingCurrent` is false, so the first test is
					// already true and Play is always added.
					if(!isPlayingCurrent() || !audioService.isPlaying())
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				else
				{
					if(!isPlayingCurrent() || !audioService.isPlaying())
						addMenuItem(menu, 15, R.string.audio_context_menu_play);

					if(isPlayingCurrent() && audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);

					// Stop appears only when the service is on this track and is playing or
					// paused.
					if(isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			else
			{
				// Download choices are hidden while the item is queued, downloading, downloaded or
				// playing.
				if(downloadsEnabled && isDownloadable(getCurrentUrl()))
				{
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}

				if(isQueuedOrDownloading(getCurrentUrl()))
				{
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}

				CacheItem.CacheStatus status = getCacheStatus(getCurrentUrl());
				// Stream is offered only when nothing is already under way. For example, NONE or
				// CANCELLED shows it, while STREAMING or PAUSED hides it.
				boolean show = status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED
						&& status != CacheItem.CacheStatus.PLAYING && status != CacheItem.CacheStatus.PAUSED;

				if(show)
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);

				if(isPlayingCurrent() && audioService.isPlaying())
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);

				if(isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused()))
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}

			// Rewind appears once the seek bar has moved past zero.
			if(seekBar != null && seekBar.getProgress() > 0)
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);

			// Delete appears only for an episode that is in the cache.
			if(cacheService.isCached(getCurrentUrl()))
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		Intent serviceIntent;
		Intent fileDownloaderIntent;

		switch(item.getItemId())
		{
			case 15: // play
				// Play uses the preferred player type; Stream forces STREAM, which plays without
				// downloading first.
				playEpisode(playerType);
				break;

			case 14: // stream
				playEpisode(PlayerType.STREAM);
				break;

			case 16: // pause
				// Pause is sent only when the service is on the shown track.
				if(isPlayingCurrent())
					pausePlayback();
				return true;

			case 17: // stop
				// Stop goes to the service whenever it plays this playlist, whatever the track.
				if(isPlayingThisEpisode())
				{
					serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(serviceIntent);
				}
				return true;

			case 11: // download and play
				if(playlist == null)
					return true;

				AudioItem playItem = playlist.getItem(trackIndex);
				if(playItem == null)
					return true;

				// A fresh code from `RequestCodes.next` keeps this `PendingIntent` separate from
				// others the app creates. Its job is to start playback of this track once the
				// download finishes.
				int requestCode = RequestCodes.next();
				PendingIntent playIntent = Podcast_1604926714_d66cf3dd56.createPlayPendingIntent(this, playlist, trackIndex, playItem.title, requestCode);

				// When bound, the service is called directly. Otherwise the same uri, autoplay
				// flag and play intent travel as extras of a DOWNLOAD intent.
				if(cacheService != null)
				{
					cacheService.download(getCurrentUrl(), false, true, playIntent);
				}
				else
				{
					fileDownloaderIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					fileDownloaderIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					fileDownloaderIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
					fileDownloaderIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
					startService(fileDownloaderIntent);
				}
				break;

			case 12: // download
				// Plain download: no autoplay.
				if(cacheService != null)
				{
					cacheService.download(getCurrentUrl(), false);
				}
				else
				{
					fileDownloaderIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					fileDownloaderIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					fileDownloaderIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(fileDownloaderIntent);
				}
				return true;

			case 13: // cancel download
				if(cacheService != null)
					cacheService.cancelDownload(getCurrentUrl());
				return true;

			case 19: // delete
				// Same delete path as the options menu's Delete.
				if(cacheService != null)
				{
					cacheService.delete(getCurrentUrl());
				}
				else
				{
					// Let the cache service perform the delete
					Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startService(deleteIntent);
				}
				return true;

			case 18: // rewind
				// Rewind moves the service to 0 and stores 0 as the saved position. The seek bar
				// is zeroed only when the service is on this exact track.
				if(isPlayingThisEpisode())
				{
					audioService.seekTo(0);
					if(cacheService != null && playlist != null)
					{
						AudioItem cacheItem = playlist.getCurrentItem();
						if (cacheItem != null)
							cacheService.setPosition(cacheItem.uri, 0);
					}

					final SeekBar seekBarControl = getSeekBar();
					if(seekBarControl != null)
					{
						if (isPlayingCurrent())
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				return true;

			default:
				// Ids not handled here go to the base class.
				return super.onContextItemSelected(item);
		}
		getString(R.string.Podcast_1604926714_d66cf3dd56_activity_title);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater inflater = getMenuInflater();
		// The menu items are cached here for later visibility changes from receivers.
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// When sharing is on, the share action always shows in the action bar with its own icon.
		// When off, it is removed from the menu.
		if (shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
				shareItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

			if(shareItem != null)
			{
				shareItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else
			menu.removeItem(R.id.share);

		// Hands the inflated menu to the base class's `createOptionsMenu` and returns its result.
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		if(gotoTrackItem != null)
		{
			// Goto is shown when the service plays this playlist and its current index is set and
			// differs from the shown one. For example, shown track 2 with service track 5 shows
			// it.
			if (playlist != null && audioService != null)
			{
				final boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				final int currentIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(isSamePlaylist && currentIndex != -1 && currentIndex != trackIndex);
			}
			else
			{
				gotoTrackItem.setVisible(false);
			}
		}

		// Download needs a downloadable, uncached item whose status allows it. Cancel needs a
		// queued or downloading status. Delete needs a cached file. Without downloads enabled, a
		// bound cache service and a playlist, all three are hidden.
		if(downloadsEnabled && cacheService != null && playlist != null)
		{
			final String url = getCurrentUrl();
			final AudioItem item = playlist.getItem(trackIndex);
			final boolean visible = item != null && item.isDownloadable() && !cacheService.isCached(url);

			if(downloadItem != null)
				downloadItem.setVisible(visible && isDownloadable(url));

			if(cancelDownloadItem != null)
				cancelDownloadItem.setVisible(visible && isQueuedOrDownloading(url));

			if(deleteItem != null)
				deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentUrl()));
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
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.goto_current_track:
				// Defaults to the no-playlist message; replaced with the no-current-track message
				// when the playlist has no current index.
				int messageId = R.string.error_no_playlist;
				if (playlist != null)
				{
					int currentIndex = playlist.getCurrentIndex();
					if(currentIndex != -1)
					{
						// Jumps the screen to the playlist's current track and shows no toast.
						loadTrack(currentIndex);
						return true;
					}
					else
						messageId = R.string.no_current_track;
				}

				Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
				return true;

			case R.id.share:
				// Builds "title (author, publisher, date)" followed by a space and the uri,
				// leaving out any part that is missing. The date appears only if `DateParser` can
				// read it and is shown as an abbreviated date.
				String toShare = "";
				String shareTitle = getTitle().toString();
				if(playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if(audioItem != null)
					{
						toShare = audioItem.title;
						String author = audioItem.artist;
						String publisher = audioItem.album;
						String pubDate = audioItem.date;
						
						boolean hasAuthor = author != null && author.length() > 0;
						boolean hasPublisher = publisher != null && publisher.length() > 0;
						boolean hasPubDate = pubDate != null && pubDate.length() > 0;
						if(hasAuthor || hasPublisher || hasPubDate)
						{
							toShare += " (";
							if(hasAuthor)
							{
								toShare += author;
								if(hasPublisher)
									toShare += ", " + publisher;
								if(hasPubDate)
								{
									Date parsed = DateParser.parse(pubDate);
									if(parsed != null)
										toShare += ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							else if(hasPublisher)
							{
								toShare += publisher;
								if(hasPubDate)
								{
									Date parsed = DateParser.parse(pubDate);
									if(parsed != null)
										toShare += ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							else if(hasPubDate)
							{
								Date parsed = DateParser.parse(pubDate);
								if(parsed != null)
									toShare += DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
							toShare += ")";
						}
						
						toShare += " ";
						toShare += audioItem.uri;
					}
					// With a playlist but no item at `trackIndex`, the shared title becomes empty
					// instead of the activity title.
					shareTitle = toShare;
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// The text is wrapped in the `listening_to` string and sent to any app that
				// accepts plain text.
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareTitle));
				startActivity(shareIntent);
				return true;

			case R.id.download:
				// Same download path as the context menu's Download.
				if(cacheService != null)
				{
					cacheService.download(getCurrentUrl(), false);
				}
				else
				{
					Intent fileDownloaderIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					fileDownloaderIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					fileDownloaderIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(fileDownloaderIntent);
				}
				return true;

			case R.id.cancel_download:
				if(cacheService != null)
					cacheService.cancelDownload(getCurrentUrl());
				return true;

			case R.id.delete:
				// Same delete path as the context menu's Delete.
				if(cacheService != null)
				{
					cacheService.delete(getCurrentUrl());
				}
				else
				{
					// Let the cache service perform the delete
					Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startService(deleteIntent);
				}
				return true;

			case R.id.preferences:
				startActivity(new Intent(Podcast_1604926714_d66cf3dd56_Episode.this, PodcastPreferences.class));
				return true;

			case R.id.rewind:
				// Same rewind steps as the context menu's Rewind.
				if(isPlayingThisEpisode())
				{
					audioService.seekTo(0);
					if(cacheService != null && playlist != null)
					{
						AudioItem cacheItem = playlist.getCurrentItem();
						if (cacheItem != null)
							cacheService.setPosition(cacheItem.uri, 0);
					}

					final SeekBar seekBarControl = getSeekBar();
					if(seekBarControl != null)
					{
						if (isPlayingCurrent())
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				return true;

			case R.id.stop:
				// Stop is sent only while the service plays this playlist.
				if(isPlayingThisEpisode())
				{
					Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// `onCreate` reads it back under the same key.
		outState.putInt("Track", trackIndex);
	}

	@Override
	public void onNewIntent(final Intent intent)
	{
		if(intent != null)
		{
			// Keeps the new intent so a later `onStart` reads its TRACK_INDEX.
			setIntent(intent);

			// Take the current playlist, if there is one
			final Playlist currentPlayList = Podcast_1604926714_d66cf3dd56_PlaylistManager.getCurrentPlaylist();
			// The current playlist from the manager replaces the old one only when one exists.
			if(currentPlayList != null)
				playlist = currentPlayList;

			// Get the ID from the intent
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			// -1 means the intent names no track, so the shown episode stays.
			if(index != -1)
			{
				loadTrack(index);
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Steps run in order: get the playlist, load the track, read preferences, bind the
		// services, register the receivers, then refresh playback.
		if(playlist == null)
		{
			playlist = Podcast_1604926714_d66cf3dd56_PlaylistManager.getCurrentPlaylist();
		}

		if(playlist != null)
		{
			// An index kept from saved state or an earlier start wins over the intent's extra.
			if(trackIndex != -1)
			{
				// Load the track based on the previous state
				loadTrack(trackIndex);
			}
			else
			{
				// Get the ID from the extras
				final Intent intent = getIntent();
				if(intent != null)
				{
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if(index != -1)
					{
						loadTrack(index);
					}
				}
			}
		}

		// Read on each start so a change made in the preferences screen applies on return.
		playerType = PodcastPreferences.getPlayerType(Podcast_1604926714_d66cf3dd56_Episode.this);

		if(!audioBound && !audioBindPending)
		{
			audioBindPending = true;

			Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			// Player type 2 marks this activity's playback in the service; the receivers check for
			// the same value.
			audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if(!cacheBound && !cacheBindPending)
		{
			cacheBindPending = true;

			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// The cache service is started as well as bound, so it keeps running after `onStop`
			// unbinds. BIND_IMPORTANT raises its priority while bound.
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if(cacheBound && cacheService != null)
		{
			// Already bound: repeats the cache-file setup that `cacheConnection` does on connect.
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604926714_d66cf3dd56_cache.dat");
		}

		// `onStop` unregisters each receiver and nulls it, so every start registers a fresh one.
		if(audioReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if(audioReceiver != null)
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
		}

		if(downloadReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new FileDownloaderReceiver();
			if(downloadReceiver != null)
				broadcastManager.registerReceiver(downloadReceiver, intentFilter);
		}

		if(cacheReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if(cacheReceiver != null)
				broadcastManager.registerReceiver(cacheReceiver, intentFilter);
		}

		// Does nothing until the audio service connects; `audioConnection` calls it again then.
		refreshPlayback();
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
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the blink runnable from running against a destroyed activity.
		if(blinkTimer != null)
			blinkTimer.stop();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// The cache service reference is passed to `AudioCacheService.release` before it is
		// unbound.
		AudioCacheService.release(this, cacheService);

		// Audio is unbound even while a bind is only pending. All flags are cleared so the next
		// `onStart` binds again.
		if(audioBound || audioBindPending)
		{
			unbindService(audioConnection);
			audioBound = false;
			audioBindPending = false;
			audioService = null;
		}

		// The cache connection is unbound only after it has connected.
		if(cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindPending = false;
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
		
		// These views are cleared; the lazy getters and `refreshPlayback` look them up again after
		// the next start.
		statusText = null;
		seekBar = null;
	}

	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(final ComponentName className, final IBinder rawBinder)
		{
			// The weak reference may already be cleared; then the connection stays marked unbound.
			audioService = (AudioService) ((WeakBinder) rawBinder).reference.get();
			if(audioService == null)
				return;

			audioBound = true;

			refreshPlayback();

			// Reconciles playlists. When the service holds the same playlist, its copy is adopted,
			// since it carries the playback position. A different playlist is replaced only when
			// it is not preparing, playing or paused. An empty or missing one is replaced
			// outright. For example, another podcast paused in the service is left alone.
			if(playlist != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if(servicePlaylist != null && servicePlaylist.size() != 0)
				{
					if(playlist.isSamePlaylist(servicePlaylist))
					{
						playlist = servicePlaylist;
					}
					else
					{
						if(servicePlaylist.state != AudioService.PlaybackState.Preparing && servicePlaylist.state != AudioService.PlaybackState.Playing &&
								servicePlaylist.state != AudioService.PlaybackState.Paused)
						{
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				// Goto visibility depends on the service's playlist, so the options menu is
				// rebuilt.
				supportInvalidateOptionsMenu();

				// When the shown track is the one paused in the service, the blinking stops so the
				// time stays visible.
				if(audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused)
				{
					final AudioItem item = playlist.getCurrentItem();
					if(item != null && item.isSameAs(audioService.getCurrentItem()))
					{
						// The shown track is the paused one
						stopBlink();
					}
				}

			}
			else
			{
				// With no playlist of its own, the activity adopts the service's playlist only if
				// it was started by this activity class, matched by full class name or contained
				// activity name.
				Playlist servicePlaylist = audioService.getPlaylist();
				if(servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2)
				{
					// If the service playlist belongs to this activity, load it
					String activityClass = getClass().getName();
					if(activityClass.equals(servicePlaylist.activityClassName) || activityClass.contains(servicePlaylist.activityName))
					{
						playlist = servicePlaylist;
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName arg0)
		{
			audioBound = false;
			audioService = null;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(final ComponentName className, final IBinder rawBinder)
		{
			// `cacheBound` is set even when the reference is empty; every later use checks
			// `cacheService` for null.
			cacheService = (AudioCacheService) ((WeakBinder) rawBinder).reference.get();
			cacheBound = true;

			if(cacheService != null)
			{
				// The shared "audio_cache.dat" name is passed to `mergeAndDelete`, and then the
				// podcast's own file is made current.
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604926714_d66cf3dd56_cache.dat");

				if(playlist != null)
				{
					AudioItem item = playlist.getItem(trackIndex);
					if(item != null)
					{
						updateCacheStatus(item.uri);

						// The stored position is restored only when the service is not on this
						// track. Otherwise `refreshPlayback` shows the live position.
						if (audioService == null || (!playlist.isSamePlaylist(audioService.getPlaylist()) || audioService.currentIndex != trackIndex))
						{
							updateCachedProgress(item.uri);
						}
					}

					updateCacheMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName arg0)
		{
			cacheBound = false;
			cacheService = null;
		}
	};

	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(final View v)
		{
			// Plays with the preferred player type, just like the context menu's Play.
			playEpisode(playerType);
			getString(R.string.Podcast_1604926714_d66cf3dd56_activity_title);
		}
	}

	final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(final View v)
		{
			// `pausePlayback` does nothing unless the service is on the shown track.
			pausePlayback();
		}
	}

	@Override
	public void onBackPressed()
	{
		this.finish();
		super.onBackPressed();
	}

	@Override
	protected final String getActivityType()
	{
		return "Podcast Episode";
	}

	@Override
	public final String[] getActivityClasses()
	{
		// The activity class list comes from the `activity_000_classes` string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Podcast_1604926714_d66cf3dd56_activity_title);
	}

	private CacheItem.CacheStatus resolveCacheStatus(final String urlString, final CacheItem.CacheStatus altStatus)
	{
		// Example: the cache says DOWNLOADED, so DOWNLOADED is returned. NONE or an unbound cache
		// returns `altStatus`.
		CacheItem.CacheStatus currentStatus = cacheService != null ? cacheService.getStatus(urlString) : CacheItem.CacheStatus.NONE;
		return currentStatus != CacheItem.CacheStatus.NONE ? currentStatus : altStatus;
	}

	private void startAudioService(final Intent intent)
	{
		// Starts the service so it outlives the binding. When not yet bound, it also binds, and
		// `onServiceConnected` then refreshes. When bound, it refreshes at once.
		startService(intent);
		if(!audioBound)
		{
			audioBindPending = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			return;
		}
		refreshPlayback();
	}

	private void playEpisode(final PlayerType type)
	{
		// Choices in order: a local file or asset plays at once, a live stream or non-downloadable
		// item does nothing, no cache service shows a toast, a cached item plays, STREAM plays
		// from the network, and anything else downloads first.
		if(playlist == null || !playlist.isValidIndex(trackIndex))
			return;

		if(audioService != null)
		{
			// The service gets this playlist before PLAY, so the TRACK_INDEX extra refers to it.
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}

		AudioItem item = playlist.getItem(trackIndex);
		if(item == null)
			return;

		if(item.isLocalFile() || item.isAsset())
		{
			Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			// Playback starts from the seek bar's position, and that position is stored too, so
			// the screen and the cache agree.
			int seekPosition = getSeekProgress();
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			if(cacheService != null)
				cacheService.setPosition(item.uri, seekPosition);
			setCacheStatusText(CacheItem.CacheStatus.PLAYING);
			startAudioService(playIntent);
			return;
		}

		if(item.isLiveStream() || !item.isDownloadable())
			return;

		if(cacheService == null)
		{
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			return;
		}

		if(cacheService.isCached(item.uri))
		{
			Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int seekPosition = getSeekProgress();
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			cacheService.setPosition(item.uri, seekPosition);
			// Shows STREAMING when the service is already streaming this uri; otherwise PLAYING.
			setCacheStatusText(audioService != null && isCurrentUrl(audioService.getCurrentItem().uri) && audioService.isStreaming()
					? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
			startAudioService(playIntent);
			return;
		}

		if(type == PlayerType.STREAM)
		{
			Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			int seekPosition = getSeekProgress();
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			cacheService.setPosition(item.uri, seekPosition);
			// Shows PLAYING when the service is already playing this uri from a local file;
			// otherwise STREAMING.
			setCacheStatusText(audioService != null && isCurrentUrl(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()
					? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
			startAudioService(playIntent);
			return;
		}

		// Otherwise download the episode first
		if(isDownloadable(item.uri))
		{
			String url = item.uri;
			if(url != null && url.length() > 0)
			{
				// Without available storage, a toast is shown and nothing is downloaded.
				if(StorageUtils.isStorageAvailable())
				{
					// The seek bar position is stored before the download starts. A false return
					// from `download` shows the start-error toast.
					cacheService.setPosition(item.uri, getSeekProgress());
					if(!cacheService.download(url, true))
						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
			}
		}
	}

	private static void addMenuItem(final ContextMenu menu, final int id, final int title)
	{
		// Skips an id that is already in the menu. For example, Pause (16) could be added by two
		// branches but appears once.
		if(menu.findItem(id) == null)
			menu.add(0, id, 0, title);
	}

	private boolean isDownloadable(final String urlString)
	{
		// False while unbound. Otherwise any status but QUEUED, DOWNLOADING, DOWNLOADED or PLAYING
		// allows a download; for example, CANCELLED returns true.
		if(cacheService == null)
			return false;

		CacheItem.CacheStatus cacheStatus = cacheService.getStatus(urlString);

		return cacheStatus != CacheItem.CacheStatus.QUEUED && cacheStatus != CacheItem.CacheStatus.DOWNLOADING && cacheStatus != CacheItem.CacheStatus.DOWNLOADED &&
				cacheStatus != CacheItem.CacheStatus.PLAYING;
	}

	private boolean isDownloading(final String urlString)
	{
		if(cacheService == null)
			return false;

		CacheItem.CacheStatus cacheStatus = cacheService.getStatus(urlString);

		// Only an active download counts; a queued item returns false.
		return cacheStatus == CacheItem.CacheStatus.DOWNLOADING;
	}

	private boolean isQueuedOrDownloading(final String urlString)
	{
		if(cacheService == null)
			return false;

		CacheItem.CacheStatus cacheStatus = cacheService.getStatus(urlString);

		return cacheStatus == CacheItem.CacheStatus.QUEUED || cacheStatus == CacheItem.CacheStatus.DOWNLOADING;
	}

	private boolean isCurrentUrl(final String urlString)
	{
		// A null or empty uri never matches, even though `getCurrentUrl` returns "" when no item
		// is shown.
		boolean result = urlString != null && urlString.length() > 0 ? urlString.equals(getCurrentUrl()) : false;
		return result;
	}

	private CacheItem.CacheStatus getCacheStatus(final String urlString)
	{
		// NONE stands in for every uri while the cache service is unbound.
		return cacheService != null ? cacheService.getStatus(urlString) : CacheItem.CacheStatus.NONE;
	}

	// Set cache status text

	private TextView statusText;
	/**
	 * The view is looked up lazily; `onStop` clears the field, so it is found again after restart.
	 */
	private void setStatusText(final String text)
	{
		if(statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if(statusText != null)
			statusText.setText(text);
	}

	private void setCacheStatusText(final CacheItem.CacheStatus status)
	{
		if(statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);

		if(statusText != null)
			statusText.setText(status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY ? "" : status.getLabel(this));
	}

	private void updateCacheStatus(final String url)
	{
		if(cacheService != null)
			setCacheStatusText(cacheService.getStatus(url));
	}

	private void updateCachedProgress(final String url)
	{
		if(cacheService != null)
		{
			// Positions are in milliseconds, the same unit as the seek bar. For example, a stored
			// 90000 puts the bar at 90000.
			final int position = cacheService.getPosition(url);
			// A stored position of 0 or less puts the seek bar back to the start.
			if(position > 0)
			{
				final SeekBar seekBarControl = getSeekBar();
				if(seekBarControl != null)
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

	private void setTotalTime(final String time)
	{
		if(totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		if(totalTimeText != null)
			totalTimeText.setText(time);
	}

	private void setCurrentTime(final String time)
	{
		if(currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if(currentTimeText != null)
			currentTimeText.setText(time);
	}

	/**
	 * The seek bar's max is in milliseconds: `loadTrack` sets item duration × 1000, and
	 * `refreshPlayback` sets the service's duration.
	 */
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	/**
	 * Flipped on each blink tick to alternate the time text between shown and hidden.
	 */
	private boolean blinkVisible;

	private SeekBar getSeekBar()
	{
		if(seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		// Cached after the first lookup; `onStop` clears it.
		return seekBar;
	}

	private void updateControls(final boolean playing)
	{
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if(controlsView == null)
			controlsView = findViewById(R.id.buttons);

		// While playing, a tap anywhere on the controls pauses; otherwise a tap plays. Exactly one
		// of the two buttons is visible.
		if(controlsView != null)
			controlsView.setOnClickListener(playing ? pauseClickListener : playClickListener);

		if(playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if(pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	private boolean isPlayingThisEpisode()
	{
		// True for any track of this playlist; `isPlayingCurrent` also requires the service's
		// index to be the shown track.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isCurrentTrackSelected()
	{
		// Compares the playlist's own current index, not the service's.
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	private boolean isPlayingCurrent()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

	private void pausePlayback()
	{
		if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)
		{
			// PAUSED is stored in the cache before the PAUSE intent is sent.
			if(cacheService != null)
				cacheService.setStatus(getCurrentUrl(), CacheItem.CacheStatus.PAUSED);

			final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	private int getSeekProgress()
	{
		final SeekBar seekBarControl = getSeekBar();
		// 0 when the seek bar is not in the layout.
		return seekBarControl != null ? seekBar.getProgress() : 0;
	}

	private String getCurrentUrl()
	{
		// "" when no playlist or no item exists at `trackIndex`; callers treat this as "no
		// episode".
		String filename = "";
		if(playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if(item != null)
				filename = item.uri;
		}
		return filename;
	}

	private ProgressBar downloadProgress;

	private void hideDownloadProgress()
	{
		if(downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if(downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}

	private void loadTrack(final int index)
	{
		// An index with no item leaves the screen and `trackIndex` unchanged.
		if(playlist == null)
			return;

		AudioItem item = playlist.getItem(index);
		if(item == null)
			return;

		trackIndex = index;

		String title = item.title;
		String description = item.description;
		String dateString = "";
		if(item.date != null && item.date.length() > 0)
		{
			// A parseable date is shown relative to now, at minute resolution with abbreviated
			// months. A date that cannot be parsed is shown as given.
			Date parsed = DateParser.parse(item.date);
			Date curDate = new Date();
			if(parsed != null)
				dateString = DateUtils.getRelativeTimeSpanString(parsed.getTime(), curDate.getTime(), DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
			else
				dateString = item.date;
		}

		String artist = "";

		TextView titleText = (TextView)findViewById(R.id.title_text);
		if(titleText != null)
		{
			titleText.setText(title);
		}

		TextView trackText = (TextView)findViewById(R.id.track_text);
		if(trackIndex != -1 && playlist != null)
		{
			// One-based position. For example, index 0 of 12 items shows the `x_of_y` text with 1
			// and 12.
			String trackTitle = getString(R.string.x_of_y, (trackIndex + 1), playlist.size());
			if(trackText != null)
			{
				trackText.setText(trackTitle);
				trackText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(trackText != null)
			{
				trackText.setVisibility(View.GONE);
			}
		}

		TextView dateText = (TextView)findViewById(R.id.date_text);
		if(dateString != null && dateString.length() > 0)
		{
			if(dateText != null)
			{
				dateText.setText(dateString);
				dateText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(dateText != null)
			{
				dateText.setVisibility(View.GONE);
			}
		}

		TextView descriptionText = (TextView)findViewById(R.id.description_text);
		if(descriptionText != null)
		{
			String htmlString = description;
			// A null description shows the `no_description` text instead.
			if(htmlString == null)
				htmlString = getString(R.string.no_description);

			descriptionText.setText(htmlString);
		}

		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView)findViewById(R.id.artist_text);
		if(artist.length() > 0)
		{
			if(artistHeading != null)
				artistHeading.setVisibility(View.VISIBLE);
			if(artistLine != null)
				artistLine.setVisibility(View.VISIBLE);
			if(artistText != null)
			{
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(artistHeading != null)
				artistHeading.setVisibility(View.GONE);
			if(artistLine != null)
				artistLine.setVisibility(View.GONE);
			if(artistText != null)
				artistText.setVisibility(View.GONE);
		}

		updateCacheStatus(item.uri);
		CacheItem.CacheStatus cacheStatus = getCacheStatus(item.uri);
		// The progress bar stays only while this item is downloading.
		if(cacheStatus != CacheItem.CacheStatus.DOWNLOADING)
			hideDownloadProgress();

		// Item durations are in seconds. For example, 1800 gives a seek bar max of 1800000 ms.
		if(item.duration > 0)
		{
			setTotalTime(FormatUtils.formatDuration(item.duration));
			final SeekBar seekBarControl = getSeekBar();
			if(seekBarControl != null)
				seekBar.setMax(item.duration * 1000);
		}
		// Runs after the max is set, so the stored position is not clamped by an older, smaller
		// max.
		updateCachedProgress(item.uri);

		updateGotoMenuItem();
		updateCacheMenuItems();

		// Brings the controls and status in line with the service's current state.
		syncPlaybackState();

		getString(R.string.Podcast_1604926714_d66cf3dd56_activity_title);
		new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, accentId)).append(")");
	}

	private void updateGotoMenuItem()
	{
		if(gotoTrackItem != null)
		{
			boolean visible = gotoTrackItem.isVisible();
			boolean currentVisible = audioService != null && trackIndex != -1 && isPlayingThisEpisode() && !isCurrentTrackSelected();
			// The options menu is rebuilt only when visibility actually changes, which avoids a
			// rebuild on every broadcast.
			if(visible != currentVisible)
			{
				gotoTrackItem.setVisible(currentVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private void updateCacheMenuItems()
	{
		// Gathers any visibility change so the menu is rebuilt once at the end.
		boolean ipoChange = false;

		if(cacheService != null && playlist != null)
		{
			final String url = getCurrentUrl();
			final AudioItem item = playlist.getItem(trackIndex);
			final boolean visible = item != null && item.isDownloadable() && !cacheService.isCached(url);

			if (downloadItem != null)
			{
				boolean downloadVisible = downloadItem.isVisible();
				boolean currentVisible = visible && isDownloadable(url);
				if(downloadVisible != currentVisible)
				{
					ipoChange = true;
					downloadItem.setVisible(currentVisible);
				}
			}

			if (cancelDownloadItem != null)
			{
				boolean cancelVisible = cancelDownloadItem.isVisible();
				// Cancel here follows only an active download.
				boolean currentVisible = visible && isDownloading(url);
				if(cancelVisible != currentVisible)
				{
					ipoChange = true;
					cancelDownloadItem.setVisible(currentVisible);
				}
			}

			if (deleteItem != null)
			{
				boolean deleteVisible = deleteItem.isVisible();
				boolean currentVisible = item != null && item.isDownloadable() && cacheService.isCached(getCurrentUrl());
				if(deleteVisible != currentVisible)
				{
					ipoChange = true;
					deleteItem.setVisible(currentVisible);
				}
			}
		}
		else
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
				ipoChange = true;
				downloadItem.setVisible(false);
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				ipoChange = true;
				cancelDownloadItem.setVisible(false);
			}

			if (deleteItem != null && deleteItem.isVisible())
			{
				ipoChange = true;
				deleteItem.setVisible(false);
			}
		}

		// Skipped when nothing changed, so repeated progress broadcasts do not rebuild the menu.
		if(ipoChange)
			supportInvalidateOptionsMenu();
	}

	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			// Stop the progress updater if any of the following is true:
			// seekBar is null
			// audioService is null
			// audioService is not playing or paused
			if(seekBar == null || audioService == null || !(audioService.isPlaying() || audioService.isPaused()))
				return;

			// The position is drawn only when the service is on the shown track.
			boolean isCurrent = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
			if(isCurrent)
			{
				int currentPosition = audioService.getPosition();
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

			// Reschedules itself every 1000 ms while playing. A paused service gets one last
			// update and the loop ends.
			if(audioService.isPlaying())
				seekBar.postDelayed(progressUpdater, 1000);
		}
	};

	private void syncPlaybackState()
	{
		// Same state-to-screen mapping as the STATE_CHANGED broadcast, but read straight from the
		// service and without the track check.
		if(audioService != null)
		{
			updateControls(audioService.isPlaying());

			// Update status
			AudioService.PlaybackState state = audioService.getState();
			if(state == AudioService.PlaybackState.Playing)
			{
				refreshPlayback();
				startBlink();
				setCacheStatusText(resolveCacheStatus(getCurrentUrl(), CacheItem.CacheStatus.PLAYING));
			}
			else if(state == AudioService.PlaybackState.Paused)
			{
				stopBlink();
				setCacheStatusText(CacheItem.CacheStatus.PAUSED);
			}
			else if(state == AudioService.PlaybackState.Stopped)
			{
				resetSeekBar();
				startBlink();
				setCacheStatusText(resolveCacheStatus(getCurrentUrl(), CacheItem.CacheStatus.STOPPED));
			}
			else if(state == AudioService.PlaybackState.Preparing)
			{
				startBlink();
				if(playlist != null)
				{
					final AudioItem playItem = playlist.getItem(trackIndex);
					if(playItem != null && playItem.isDownloadable() && (cacheService == null || !cacheService.isCached(playItem.uri)))
						setStatusText(getString(R.string.buffering));
				}
			}
		}
	}

	private void resetSeekBar()
	{
		// The seek bar is found lazily; the time text is reset even when the bar is missing.
		if(seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);

		if(seekBar != null)
			seekBar.setProgress(0);

		setCurrentTime("0:00");
	}

	private void refreshPlayback()
	{
		// Always looked up again, because `onStop` cleared the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if(seekBar == null || audioService == null)
			return;

		final boolean isCurrent = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
		// A prepared service on this track supplies the max, position and total time. Otherwise
		// the stored cache position is shown, or 0 when there is no cache service or item.
		if(audioService.isPrepared() && isCurrent)
		{
			// Update the seek bar maximum
			seekBar.setMax(audioService.getDuration());

			int currentPosition = audioService.getPosition();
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

			int duration = audioService.getDuration();
			String durationStr = duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00";
			setTotalTime(durationStr);

			// Starts the once-a-second updater only while playing.
			if(audioService.isPlaying())
				seekBar.postDelayed(progressUpdater, 1000);
		}
		else
		{
			AudioItem currentItem = playlist != null ? playlist.getItem(trackIndex) : null;
			if(cacheService != null && currentItem != null)
			{
				int cachedPosition = cacheService.getPosition(currentItem.uri);
				if(cachedPosition > 0)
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

		// Replaced on every refresh so it always sees the current fields.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(final SeekBar seekBarControl)
			{
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBarControl)
			{
			}

			@Override
			public void onProgressChanged(final SeekBar seekBarControl, final int progress, final boolean fromUser)
			{
				// Only user drags act here. The service seeks only when it is on this track, but
				// the new position is stored either way.
				if(fromUser)
				{
					if(audioService != null)
					{
						boolean isCurrent = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
						if(isCurrent)
							audioService.seekTo(progress);

						setCurrentTime(FormatUtils.formatMilliseconds(progress));
						if(cacheService != null)
							cacheService.setPosition(getCurrentUrl(), progress);
					}
				}
			}
		});

		// The pause button shows only when the service is playing this exact track.
		updateControls(audioService.isPlaying() && isCurrent);
	}

	/**
	 * Each tick flips the current-time text between visible and invisible, but only once that view
	 * has been looked up.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if(currentTimeText != null)
			{
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	private void stopBlink()
	{
		// Stops the ticks without changing the time text's current visibility.
		if(blinkTimer != null)
			blinkTimer.stop();
	}

	private void startBlink()
	{
		// Starts only after the time view has been found, and makes the text visible at the start.
		if(blinkTimer != null && currentTimeText != null)
		{
			blinkTimer.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
}
