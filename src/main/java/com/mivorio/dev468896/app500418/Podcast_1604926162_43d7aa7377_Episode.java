/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, stream,
 * download, cancel, delete and share it. The activity binds to AudioService for playback and to
 * AudioCacheService for downloads and saved positions. It listens to local broadcasts from the
 * audio service, the cache service and the file downloader, and each handler drops events whose
 * file is not the shown track's uri. loadTrack sets currentTrack and redraws the text, seek bar,
 * menus and play state, while playTrack decides between playing a local or cached file, streaming,
 * or queuing a download. onStart binds the services and registers the receivers and onStop undoes
 * both, so the service fields are only usable between those two calls.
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

import com.mivorio.dev468896.app500418.MivorioActivity.AdHelper;
import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

public class Podcast_1604926162_43d7aa7377_Episode extends MivorioActivity
{
	/**
	 * Sent as the PLAYER_TYPE extra and compared with the service's player type; a STATE_CHANGED
	 * broadcast carrying any other type is treated as belonging to another screen.
	 */
	private static final int PLAYER_TYPE_PODCAST = 2;

	/**
	 * Context menu item ids, added through addMenuItem in onCreateContextMenu and dispatched by
	 * the switch in onContextItemSelected, so each id must stay unique and must match in both
	 * places.
	 */
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL = 13;
	private static final int CONTEXT_MENU_STREAM = 14;
	private static final int CONTEXT_MENU_PLAY = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_REWIND = 18;
	private static final int CONTEXT_MENU_DELETE = 19;

	/**
	 * Created and registered in onStart, then unregistered and set to null in onStop; the null
	 * checks in onStart stop a receiver from being registered twice.
	 */
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloadReceiver;
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Index of the podcast activity class, looked up once in onCreate and passed to
	 * ActivityUtils.getActivityTitle in loadTrack; it stays -1 until that lookup runs.
	 */
	int notificationId = -1;
	/**
	 * Index into playlist of the episode on screen, with -1 meaning none is loaded yet;
	 * onSaveInstanceState saves it under "Track" and onCreate reads it back.
	 */
	private int currentTrack = -1;
	
    /**
     * Shared episode list; when it matches the list held by the audio service, onServiceConnected
     * swaps in the service's own instance so both sides see the same current index and state.
     */
    private Playlist playlist;
	/**
	 * serviceConnected turns true only when onServiceConnected gets a live service.
	 * serviceBindRequested is set before bindService so that onStart and startAudioService do not
	 * bind again while a bind is still pending.
	 */
	private boolean serviceConnected;
	private boolean serviceBindRequested;
	private AudioService audioService;

	/**
	 * Same pattern as the audio service fields; cacheService stays null until the cache connection
	 * delivers a live reference.
	 */
	private AudioCacheService cacheService;
	private boolean cacheConnected;
	private boolean cacheBindRequested;
	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Captured in onCreateOptionsMenu, so they are null until the options menu has been built;
	 * every use checks them first.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private boolean shareEnabled = true;
	
	/**
	 * Replaced in onStart from PodcastPreferences; STREAM makes playTrack play an uncached remote
	 * item at once instead of downloading it first.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Views looked up lazily and cached; onStop clears statusText and seekBar so they are looked
	 * up again after a restart.
	 */
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View controlsView;

	/**
	 * Runs the delayed status restore that follows a delete broadcast.
	 */
	private final Handler handler = new Handler();
	/**
	 * Flag flipped on each blink tick; because it starts false, the first tick hides the time text
	 * and the second shows it again.
	 */
	private boolean blinkVisible;
	/**
	 * Static switch that gates the download entries in both the context menu and the options menu.
	 */
	private static boolean downloadEnabled = true;

	// Toggles the current time display on each tick
	private BlinkTimer blinker = new BlinkTimer(new Runnable()
	{
		public void run()
		{
			if (currentTimeText != null)
			{
				// The visibility comes from the flag before it is flipped, so successive ticks
				// alternate between INVISIBLE and VISIBLE while the text keeps its place in the
				// layout.
				if (blinkVisible)
					currentTimeText.setVisibility(View.VISIBLE);
				else
					currentTimeText.setVisibility(View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	
	
	/**
	 * Holds the value that applyColors receives as trackIndex, which is then used as a background
	 * color.
	 */
	private int headerColor;
	/**
	 * Default accent color, replaced by applyColor with either the toolbar theme's text color or
	 * an explicit color.
	 */
	private int accentColor = 0xDfffffff;
	/**
	 * SRC_IN keeps the shape of the play and pause icons and replaces their pixels with
	 * accentColor; the time, status, track and date texts get the same color, and any view missing
	 * from the layout is skipped.
	 */
	private void applyColor(int color)
	{
		// -1 means: take the text color from the toolbar theme
		if (color == -1)
		{
			final int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			// A theme id of 0 means the toolbar_theme attribute was not resolved, and accentColor
			// then keeps its previous value.
			if (theme != 0)
			{
				final Context themedContext = ThemeUtils.getThemedContext(this, theme);
				accentColor = ThemeUtils.getTextColor(themedContext);
			}
		}
		else
			accentColor = color;

		ImageView imageView = (ImageView)findViewById(R.id.play);
		if (imageView != null)
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

		imageView = (ImageView)findViewById(R.id.pause);
		if (imageView != null)
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

		TextView textView = (TextView)findViewById(R.id.time_current);
		if (textView != null)
			textView.setTextColor(accentColor);
		
		textView = (TextView)findViewById(R.id.status_text);
		if (textView != null)
			textView.setTextColor(accentColor);

		textView = (TextView)findViewById(R.id.time_total);
		if (textView != null)
			textView.setTextColor(accentColor);

		textView = (TextView)findViewById(R.id.track_text);
		if (textView != null)
			textView.setTextColor(accentColor);
		
		textView = (TextView)findViewById(R.id.date_text);
		if (textView != null)
			textView.setTextColor(accentColor);
	}

	/**
	 * A first argument of -1 leaves the control and header backgrounds as they are; any other
	 * value paints both bars. The second argument goes to applyColor, where -1 again means the
	 * theme's text color.
	 */
	@Override
	protected final void applyColors(int trackIndex, int color)
	{
		if (trackIndex != -1)
		{
			headerColor = trackIndex;
			
			final LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControls != null)
				musicControls.setBackgroundColor(headerColor);
			final LinearLayout episodeBar = (LinearLayout)findViewById(R.id.episode_header);
			if (episodeBar != null)
				episodeBar.setBackgroundColor(headerColor);
		}
		applyColor(color);
	}

	/**
	 * Reports this screen as a home activity to the MivorioActivity base class.
	 */
	@Override
	protected final boolean isHomeActivity()
	{
		return true;
	}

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
		return getString(R.string.Podcast_1604926162_43d7aa7377_activity_title);
	}
	/**
	 * Shared by all instances; isAdEnabled asks it with the key "none".
	 */
	private static AdHelper licenseChecker = new AdHelper();	
	@Override
	protected final boolean isAdEnabled()
	{
		return licenseChecker.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * Runs the base ad loading and then puts a banner into contentAdLayout.
	 */
	@Override
	public final void loadAds()
	{
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	/**
	 * Mirrors playback broadcasts from AudioService onto the seek bar, the play/pause buttons and
	 * the status text.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			
			// Position updates for other files are dropped. For the shown file, the seek bar and
			// time text move and the position is stored in the cache, so reopening the episode
			// resumes from the same place.
			if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				final String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (!isCurrentFile(file))
					return;
				
				final int currentPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
				// getSeekBar looks the view up if needed, which is what makes the seekBar field
				// non-null inside this block.
				if (getSeekBar() != null)
				{
					seekBar.setProgress(currentPosition);
					setCurrentTime(FormatUtils.formatMilliseconds(currentPosition));
				}
				
				if (cacheService != null)
					cacheService.setPosition(file, currentPosition);
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				final int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Follows the service to a new track only when the service is playing this
				// screen's playlist and the index differs from the one shown, which avoids
				// reloading the same track.
				if (trackIndex != currentTrack && isServiceOnPlaylist()) 
					loadTrack(trackIndex);
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				final String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				final AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

				// Any mismatch here (a different player type, no playlist or item, the playlist's
				// current index not being the shown track, or a different item) means the state
				// belongs to another episode. The controls are then reset to Play and the time
				// text starts blinking.
				if (playerType != PLAYER_TYPE_PODCAST || playlist == null || item == null || playlist.getCurrentIndex() != currentTrack || !item.isSameAs(playlist.getCurrentItem()))
				{
					resetSeekBar();
					setPlayPauseVisible(false);
					startBlinking();
				}
				else
				{
					// Enum.valueOf throws if the STATE extra is missing or names no PlaybackState.
					final PlaybackState state = PlaybackState.valueOf(stateString);
					
					// Show Play or Pause based on state
					setPlayPauseVisible(state == PlaybackState.Playing);
					
					if (state == PlaybackState.Playing)
					{
						refreshPlayerUi();
						startBlinking();
						
						final String file = getCurrentFile();
						// statusOrDefault keeps a cache status such as DOWNLOADED when one is
						// recorded and falls back to PLAYING only when the cache reports NONE.
						final CacheStatus newStatus = statusOrDefault(file, CacheStatus.PLAYING);
						showStatus(newStatus);
					}
					else if (state == PlaybackState.Paused)
					{
						stopBlinking();
						showStatus(CacheStatus.PAUSED);
					}
					else if (state == PlaybackState.Stopped)
					{
						resetSeekBar();
						startBlinking();

						final String file = getCurrentFile();
						final CacheStatus newStatus = statusOrDefault(file, CacheStatus.STOPPED);
						showStatus(newStatus);
					}
					else if (state == PlaybackState.Preparing)
					{
						startBlinking();

						if (playlist != null)
						{
							final AudioItem currentItem = playlist.getItem(currentTrack);
							// Buffering text is shown only for downloadable items that are not
							// cached yet; local, asset and cached items skip it.
							if (currentItem != null && currentItem.isDownloadable() && ((cacheService == null) || !cacheService.isCached(currentItem.uri)))
								showStatusText(getString(R.string.buffering));
						}
					}
					
					// The go-to-current item is refreshed only while playing.
					if (PlaybackState.valueOf(stateString) == PlaybackState.Playing)
						updateGotoItem();
				}				
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// The now-playing text isn't shown on this screen
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// Errors are shown only while the audio service is bound.
				if (audioService != null)
					showStatus(CacheStatus.ERROR);
			}
		}
	}

	/**
	 * Reacts to download and cache events from AudioCacheService by updating the status text, the
	 * progress bar and the download, cancel and delete menu items.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				final String dataFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only reloads of the shared audio_cache.dat file or of this podcast's own cache
				// file change the menu items.
				if (dataFile != null && (dataFile.equals("audio_cache.dat") || dataFile.equals("Podcast_1604926162_43d7aa7377_cache.dat")))
					updateMenuItems();
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				final String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (!isCurrentFile(file))
					return;
				
				final String newStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
				if (newStatus != null)
				{
					// Enum.valueOf throws if the STATUS extra names no CacheStatus.
					final CacheStatus status = CacheStatus.valueOf(newStatus);
					showStatus(status);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				final String from_file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// Uses the same non-empty, equal-to-current-file check as isCurrentFile, applied
				// to the FROM_URI extra.
				if ((from_file != null) && (from_file.length() > 0) && from_file.equals(getCurrentFile()))
					updateMenuItems();
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				final String from_file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((from_file != null) && (from_file.length() > 0) && from_file.equals(getCurrentFile()))
				{
					// A finished or already cached download hides the progress bar, switches the
					// menu to delete, and persists DOWNLOADED; saveCacheStatus stores the position
					// along with it only when the service is on this track.
					hideDownloadProgress();
					updateMenuItems();
					showStatus(CacheStatus.DOWNLOADED);
					saveCacheStatus(from_file, CacheStatus.DOWNLOADED);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				final String from_file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((from_file != null) && (from_file.length() > 0) && from_file.equals(getCurrentFile()))
				{
					// The deleted message stays up for 4500 ms and is then replaced by the live
					// playback or cache status.
					showStatusText(context.getString(R.string.status_deleted));
					if (handler != null)
					{
						handler.postDelayed(new Runnable()
						{
							public void run()
							{
								// The runnable runs after the delay, so both services are checked
								// again because onStop may have unbound them in the meantime.
								if (audioService != null)
								{
									if (audioService.isPlaying())
										showStatus(CacheStatus.PLAYING);
									else if (audioService.isPaused())
										showStatus(CacheStatus.PAUSED);
									else if (cacheService != null)
										showStatus(cacheService.getStatus(getCurrentFile()));
								}
								else if (cacheService != null)
									showStatus(cacheService.getStatus(getCurrentFile()));

								updateMenuItems();
							}
						}, 4500);
					}
					Toast.makeText(Podcast_1604926162_43d7aa7377_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}						
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				final String from_file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((from_file != null) && (from_file.length() > 0) && from_file.equals(getCurrentFile()))
				{
					showStatus(CacheStatus.CANCELLED);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				final String from_file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((from_file != null) && (from_file.length() > 0) && from_file.equals(getCurrentFile()))
				{
					final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
						showStatusText(context.getString(R.string.error_message, errorMessage));
					else
						showStatus(CacheStatus.ERROR);
					updateMenuItems();
				}
			}
		}
	}
	
	/**
	 * Follows byte-level progress, cancellation and errors from the file downloader for the shown
	 * file.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				final String from_file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((from_file != null) && (from_file.length() > 0) && from_file.equals(getCurrentFile()))
				{
					final long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					final long max = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// With a known total, such as 1048576 of 4194304 bytes, the range text is
					// shown and the bar reaches 25 percent; with a total of 0, only the bytes
					// received so far are shown and the bar is left as it was.
					if (max > 0)
					{
						showStatusText(FormatUtils.formatByteRange(context, progress, max, context.getString(R.string.downloading_x_of_y_bytesize)));
						Podcast_1604926162_43d7aa7377_Episode.this.showDownloadProgress(FormatUtils.toIntExact(progress), FormatUtils.toIntExact(max));
					}
					else
						showStatusText(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));

					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				final String from_file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((from_file != null) && (from_file.length() > 0) && from_file.equals(getCurrentFile()))
				{
					showStatus(CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				final String from_file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((from_file != null) && (from_file.length() > 0) && from_file.equals(getCurrentFile()))
				{
					final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
						showStatusText(context.getString(R.string.error_message, errorMessage));
					else
						showStatus(CacheStatus.ERROR);
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/**
	 * Plays the shown track using the preferred playerType.
	 */
	final class PlayClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			playTrack(playerType);
			getString(R.string.Podcast_1604926162_43d7aa7377_activity_title);
		}
	}
	private PlayClickListener playListener = new PlayClickListener();

	final class PauseClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			pausePlayback();
		}
	}
	private PauseClickListener pauseListener = new PauseClickListener();
	
	/**
	 * Links the activity to AudioService and reconciles the activity's playlist with the service's
	 * playlist once the binding completes.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The binder is a WeakBinder; if its referent is already gone, the method returns and
			// serviceConnected stays false.
			Podcast_1604926162_43d7aa7377_Episode.this.audioService = (AudioService)((WeakBinder)service).reference.get();
			if (Podcast_1604926162_43d7aa7377_Episode.this.audioService == null)
				return;
			
			serviceConnected = true;
			refreshPlayerUi();

			// Without a playlist of its own, the activity adopts the service's non-empty podcast
			// playlist only when the name checks below tie it to this screen, and then shows its
			// current track.
			if (playlist == null)
			{
				Playlist servicePlaylist = Podcast_1604926162_43d7aa7377_Episode.this.audioService.getPlaylist();
				if ((servicePlaylist != null) && (servicePlaylist.size() > 0))
				{
					if (Podcast_1604926162_43d7aa7377_Episode.this.audioService.getPlayerType() == PLAYER_TYPE_PODCAST)
					{
						String name1 = Podcast_1604926162_43d7aa7377_Episode.this.getClass().getName();
						// Adopt the service's playlist only when it was started by this screen:
						// either its activityClassName matches this class name exactly or this
						// class name contains its activityName.
						if (name1.equals(servicePlaylist.activityClassName) || (name1.contains(servicePlaylist.activityName)))
						{
							playlist = servicePlaylist;
							loadTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
			else
			{
				// With a playlist of its own: a different service playlist is replaced only when
				// the service is not preparing, playing or paused, so a running episode is never
				// cut off. An equal playlist is adopted as the service's instance, and an empty or
				// missing one is replaced with ours.
				Playlist servicePlaylist = audioService.getPlaylist();
				if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
				{
					if (!playlist.isSamePlaylist(servicePlaylist))
					{
						if ((servicePlaylist.state != PlaybackState.Preparing) && (servicePlaylist.state != PlaybackState.Playing) && (servicePlaylist.state != PlaybackState.Paused))
						{
							audioService.setPlaylist(playlist);
							audioService.playerType = PLAYER_TYPE_PODCAST;
						}
					}
					else
					{
						playlist = servicePlaylist;
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = PLAYER_TYPE_PODCAST;
				}
				
				// The playlist may have been replaced by the service's one, so refresh the options menu
				Podcast_1604926162_43d7aa7377_Episode.this.supportInvalidateOptionsMenu();
				
				// When the shown track is the playlist's current one and the service is paused on
				// that same item, blinking stops so the paused time stays steady.
				if (audioService != null && playlist.getCurrentIndex() == currentTrack)
				{
					if (audioService.state == PlaybackState.Paused)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if ((currentItem != null) && (currentItem.isSameAs(audioService.getCurrentItem())))
							stopBlinking();
					}
				}
			}
		}
		
		// Clears the service reference so later calls take their null branches instead of using a
		// dead service.
		public void onServiceDisconnected(ComponentName name)
		{
			Podcast_1604926162_43d7aa7377_Episode.this.serviceConnected = false;
			audioService = null;
		}
	};

	/**
	 * startService keeps the service running independently of the binding. If the activity is not
	 * bound yet, it binds and leaves the UI refresh to onServiceConnected; otherwise it refreshes
	 * now.
	 */
	private void startAudioService(Intent intent)
	{
		startService(intent);
		if (!serviceConnected)
		{
			serviceBindRequested = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
			return;
		}
		refreshPlayerUi();
	}

	/**
	 * Picks how to play the shown track. Local files and assets play at once, cached items play
	 * from the cache, uncached items stream when type is STREAM, and otherwise a download is
	 * queued. Live streams and items that cannot be downloaded do nothing here.
	 */
	private void playTrack(PlayerType type)
	{
		if ((playlist == null) || !playlist.isValidIndex(currentTrack))
			return;

		// The service gets this playlist and autoplay before the PLAY intent is sent, so that
		// TRACK_INDEX refers to this playlist.
		if (audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = PLAYER_TYPE_PODCAST;
			audioService.setAutoPlay(true);
		}

		AudioItem item = playlist.getItem(currentTrack);
		if (item == null)
			return;

		if (item.isLocalFile() || item.isAsset())
		{
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
			// Resumes from the seek bar's position in milliseconds; for example, 90000 starts at
			// 1:30. The same value is stored in the cache.
			int position = seekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
			if (cacheService != null)
				cacheService.setPosition(item.uri, position);
			showStatus(CacheStatus.PLAYING);
			startAudioService(intent);
			return;
		}

		if (item.isLiveStream() || !item.isDownloadable())
			return;

		// Every remaining path needs the cache service, so a toast is shown and nothing starts
		// while it is unbound.
		if (cacheService == null)
		{
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			return;
		}

		// The cached file plays locally. The status reads STREAMING only if the service is already
		// streaming this same file.
		if (cacheService.isCached(item.uri))
		{
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
			int position = seekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
			cacheService.setPosition(item.uri, position);
			showStatus((audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()) ? CacheStatus.STREAMING : CacheStatus.PLAYING);
			startAudioService(intent);
			return;
		}

		// In stream mode, the uncached item plays remotely without waiting for a download; the
		// status shows PLAYING instead if the service is already playing this file from local
		// storage.
		if (type == PlayerType.STREAM)
		{
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
			int position = seekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
			cacheService.setPosition(item.uri, position);
			showStatus((audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()) ? CacheStatus.PLAYING : CacheStatus.STREAMING);
			startAudioService(intent);
			return;
		}

		// canDownload refuses files that are queued, downloading, downloaded or playing, so
		// repeated taps do not queue the same file twice. Storage must be available before the
		// position is saved and the download is requested.
		if (canDownload(item.uri))
		{
			String file = item.uri;
			if ((file != null) && (file.length() > 0))
			{
				if (StorageUtils.isStorageAvailable())
				{
					cacheService.setPosition(item.uri, seekPosition());
					if (!cacheService.download(file, true))
						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Only acts when the service is on the shown track. PAUSED is recorded in the cache before the
	 * PAUSE action is sent.
	 */
	private void pausePlayback()
	{
		if (isPlayingCurrent())
		{
			if (cacheService != null)
				cacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);
			startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}

	// Stores the playback position together with the new status, or only the status when there is no position
	private void saveCacheStatus(String file, CacheStatus status)
	{
		// The position -1 marks that none is known, which happens when the service is not on this
		// track; only the status is stored in that case.
		if ((file != null) && (cacheService != null) && (playlist != null))
		{
			int position;
			if (isPlayingCurrent())
				position = audioService.getPosition();
			else
				position = -1;

			if (position != -1)
			{
				cacheService.setPositionAndStatus(file, position, status);
				return;
			}
			cacheService.setStatus(file, status);
		}
	}

	/**
	 * Returns 0 when there is no seek bar, so playback starts from the beginning.
	 */
	private int seekPosition()
	{
		if (getSeekBar() == null)
			return 0;
		return seekBar.getProgress();
	}
	
	/**
	 * Returns the shown item's uri, or an empty string when there is no playlist or the index is
	 * invalid; isCurrentFile rejects that empty value through its length check.
	 */
	private String getCurrentFile()
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null)
				return item.uri;
		}
		return "";
	}
	
	private boolean isCurrentFile(String file)
	{
		return ((file != null) && (file.length() > 0) && (file.equals(getCurrentFile())));
	}

	/**
	 * The bar hides itself once progress reaches max; for example, 500 of 500 sets it to GONE.
	 */
	private void showDownloadProgress(int progress, int max)
	{
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);

		if (downloadProgress != null)
		{
			downloadProgress.setMax(max);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}
	
	private void hideDownloadProgress()
	{
		if (downloadProgress == null)
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);

		if (downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}
	
	/**
	 * The item is visible when the service is bound, a track is shown, the service is on this
	 * playlist, and the shown track is not the playlist's current one. The menu is invalidated
	 * only when visibility actually changes.
	 */
	private void updateGotoItem()
	{
		if (gotoCurrentItem != null)
		{
			boolean oldVisible = gotoCurrentItem.isVisible();
			boolean newVisible = ((audioService != null) && (currentTrack != -1) && isServiceOnPlaylist() && !isOnCurrentTrack());

			if (oldVisible != newVisible)
			{
				gotoCurrentItem.setVisible(newVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Skips an id that is already present, so the menu never holds two entries with the same id.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId)
	{
		if (menu.findItem(id) == null)
			menu.add(0, id, 0, titleId);
	}
	
	/**
	 * The header title is always set, but entries are added only when the cache service is bound
	 * and a playlist exists.
	 */
	@Override
	public void onCreateContextMenu(
			ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
	    super.onCreateContextMenu(menu, v, menuInfo);
	    if (menu == null)
	    	return;
	    
	    menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if (cacheService == null)
			return;

		if (playlist == null)
			return;
			
		AudioItem currentItem = playlist.getItem(currentTrack);
		
		// A track counts as playable when there is no item, the item is not downloadable, or it is
		// already cached; playable tracks get play, pause and stop, and the rest get download,
		// cancel and stream choices.
		boolean playable = (currentItem == null || !currentItem.isDownloadable() || cacheService.isCached(getCurrentFile()));
		
		if (playable)
		{
			if (audioService != null)
			{
				// Play is offered unless the service is currently playing this very track.
				if (!isPlayingCurrent() || !audioService.isPlaying())
					addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
			}
			else
				addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
			
			// isPlayingCurrent is true only with a bound service, which is why audioService can be
			// dereferenced here without a separate check.
			if (isPlayingCurrent() && audioService.isPlaying())
				addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
			
			if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused()))
				addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
		}
		else
		{
			if (downloadEnabled)
			{
				if (canDownload(getCurrentFile()))
				{
					addMenuItem(menu, CONTEXT_MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
			        addMenuItem(menu, CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download);
				}
			}
			if (isQueuedOrDownloading(getCurrentFile()))
		        addMenuItem(menu, CONTEXT_MENU_CANCEL, R.string.audio_context_menu_cancel_download);
			if (canPlayOrResumeStreaming())
		        addMenuItem(menu, CONTEXT_MENU_STREAM, R.string.audio_context_menu_stream);
			
			if (isPlayingCurrent() && audioService.isPlaying())
				addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
			
			if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused()))
				addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
		}
		
		// Rewind is offered only once the seek bar has moved past 0, and delete only for a cached
		// file.
		if ((seekBar != null) && (seekBar.getProgress() > 0))
	        addMenuItem(menu, CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);

		if (cacheService.isCached(getCurrentFile()))
	        addMenuItem(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
	}
	
	/**
	 * False while the cache is unbound; otherwise true for QUEUED or DOWNLOADING.
	 */
	private boolean isQueuedOrDownloading(String file)
	{
		if (cacheService == null)
			return false;

		final CacheStatus status = cacheService.getStatus(file);
		return ((status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING));
	}

	/**
	 * False while the cache is unbound; otherwise true for any status other than QUEUED,
	 * DOWNLOADING, DOWNLOADED or PLAYING.
	 */
	private boolean canDownload(String source)
	{
		if (cacheService == null)
			return false;

		CacheStatus status = cacheService.getStatus(source);
		return ((status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING));
	}

	/**
	 * Offers streaming unless the file is already streaming, downloading, downloaded, playing or
	 * paused.
	 */
	private boolean canPlayOrResumeStreaming()
	{
		if (cacheService == null)
			return false;

		CacheStatus status = cacheService.getStatus(getCurrentFile());
		return ((status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING) && (status != CacheStatus.PAUSED));
	}
	
	/**
	 * Inflates the menu and keeps references to the items whose visibility changes later. When
	 * sharing is enabled, share is pinned to the action bar with its icon; otherwise it is
	 * removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        return super.createOptionsMenu(inflater, menu);
	}
	
	/**
	 * Recomputes the visibility of download, cancel and delete and calls
	 * supportInvalidateOptionsMenu at most once, and only if something changed. Without a cache
	 * service or playlist, all three are hidden.
	 */
	private void updateMenuItems()
	{
		boolean mustInvalidate = false;

		if ((cacheService != null) && (playlist != null))
		{
			boolean enableDownload = false;
			final String file = getCurrentFile();

			final AudioItem currentItem = playlist.getItem(currentTrack);
			if (currentItem != null)
				enableDownload = currentItem.isDownloadable() && !cacheService.isCached(file);
				
			if (downloadItem != null)
			{
				boolean oldVisible = downloadItem.isVisible();
				boolean newVisible = (enableDownload && canDownload(file));
				if (oldVisible != newVisible)
				{
					downloadItem.setVisible(newVisible);
					mustInvalidate = true;
				}
			}
			
			if (cancelDownloadItem != null)
			{
				boolean oldVisible = cancelDownloadItem.isVisible();
				// Here, cancel is visible only while the status is DOWNLOADING.
				boolean newVisible = (enableDownload && isDownloading(file));
				
				if (oldVisible != newVisible)
				{
					cancelDownloadItem.setVisible(newVisible);
					mustInvalidate = true;
				}
			}
			
			if (deleteItem != null)
			{
				boolean oldVisible = deleteItem.isVisible();
				boolean newVisible = ((currentItem != null) && currentItem.isDownloadable() && (cacheService.isCached(getCurrentFile())));

				if (oldVisible != newVisible)
				{
					deleteItem.setVisible(newVisible);
					mustInvalidate = true;
				}
			}
		}
		else
		{
			if (downloadItem != null)
			{
				if (downloadItem.isVisible())
				{
					downloadItem.setVisible(false);
					mustInvalidate = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				if (cancelDownloadItem.isVisible())
				{
					cancelDownloadItem.setVisible(false);
					mustInvalidate = true;
				}
			}
			if (deleteItem != null)
			{
				if (deleteItem.isVisible())
				{
					deleteItem.setVisible(false);
					mustInvalidate = true;
				}
			}
		}
		
		if (mustInvalidate)
			supportInvalidateOptionsMenu();
	}
	
	/**
	 * Rebuilds visibility each time the menu is prepared, so it overrides whatever updateMenuItems
	 * set earlier.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoCurrentItem != null)
		{
			if ((playlist == null) || (audioService == null))
				gotoCurrentItem.setVisible(false);
			else
			{
				// Go-to-current is shown only when the service holds this playlist, the playlist
				// has a current index, and that index differs from the shown track; for example,
				// current 3 with shown 1 makes it visible.
				boolean onCurrentTrack = (playlist.getCurrentIndex() == currentTrack);
				final int trackIndex = playlist.getCurrentIndex();
				
				boolean scrollEnabled = (playlist.isSamePlaylist(audioService.getPlaylist()));
				if (trackIndex == -1)
					scrollEnabled = false;

				if (onCurrentTrack)
					scrollEnabled = false;
				
				gotoCurrentItem.setVisible(scrollEnabled);
			}
		}

		// Downloads disabled, cache unbound or no playlist: all three download-related items are
		// hidden.
		if (!downloadEnabled || (cacheService == null) || (playlist == null))
		{
			if (downloadItem != null)
				downloadItem.setVisible(false);
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if (deleteItem != null)
				deleteItem.setVisible(false);
		}
		else
		{
			final String file = getCurrentFile();

			boolean enableDownload = false;
			final AudioItem currentItem = playlist.getItem(currentTrack);
			if (currentItem != null)
				enableDownload = currentItem.isDownloadable() && !cacheService.isCached(file);
			
			if (downloadItem != null)
				downloadItem.setVisible(enableDownload && canDownload(file));

			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(enableDownload && isQueuedOrDownloading(file));

			if (deleteItem != null)
				deleteItem.setVisible((currentItem != null) && currentItem.isDownloadable() && (cacheService.isCached(getCurrentFile())));
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * True when the service is bound and sits on this same playlist at the shown index.
	 */
	private boolean isPlayingCurrent()
	{
		return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == currentTrack));
	}
	
	/**
	 * Like isPlayingCurrent, but without the track index check.
	 */
	private boolean isServiceOnPlaylist()
	{
		return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));
	}
	
	/**
	 * Compares only the playlist's own current index, without consulting the service.
	 */
	private boolean isOnCurrentTrack()
	{
		return ((playlist != null) && (playlist.getCurrentIndex() == currentTrack));
	}
	
	private boolean isDownloading(String file)
	{
		if (cacheService == null)
			return false;

		return cacheService.getStatus(file) == CacheStatus.DOWNLOADING;
	}
	
	/**
	 * Cases that break fall through to the final return true, while the others return directly;
	 * ids that are not handled here go to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Intent intent;
		
		switch(item.getItemId())
		{
			case CONTEXT_MENU_PLAY:
				playTrack(playerType);
				break;
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
				{
					if (playlist == null)
						return true;
					AudioItem downloadItem = playlist.getItem(currentTrack);
					if (downloadItem == null)
						return true;
		           
					// A new request code for each request keeps this PendingIntent from being
					// merged with earlier ones. The intent is handed to the cache service
					// directly, or through the DOWNLOAD action when the service is unbound, so
					// that playback starts when the download finishes.
					int requestCode = RequestCodes.next();
					PendingIntent playPendingIntent = Podcast_1604926162_43d7aa7377.getPlayPendingIntent(this, playlist, currentTrack, downloadItem.title, requestCode);
					
					if (cacheService != null)
						cacheService.download(getCurrentFile(), false, true, playPendingIntent);
					else
					{
						intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playPendingIntent);
						startService(intent);
					}
				}
				break;
			case CONTEXT_MENU_PAUSE:
				// Pause is ignored unless the service is on the shown track.
				if (isPlayingCurrent())
		            pausePlayback();
				return true;
			case CONTEXT_MENU_STOP:
				if (isServiceOnPlaylist())
		        {
		            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
		            startService(intent);
		        }
				return true;
			case CONTEXT_MENU_STREAM:
				playTrack(PlayerType.STREAM);
				break;
			case CONTEXT_MENU_DOWNLOAD:
				if (cacheService != null)
					cacheService.download(getCurrentFile(), false);
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case CONTEXT_MENU_CANCEL:
				if (cacheService != null)
					cacheService.cancelDownload(getCurrentFile());
				return true;
			case CONTEXT_MENU_DELETE:
				if (cacheService != null)
					cacheService.delete(getCurrentFile());
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				return true;
			// Seeks the service to 0 and stores position 0 for the playlist's current item. The
			// on-screen bar is reset only when that item is the shown track.
			case CONTEXT_MENU_REWIND:
				if (isServiceOnPlaylist())
				{
					audioService.seekTo(0);
					
					if (cacheService != null)
					{
						if (playlist != null)
						{
							AudioItem currentItem = playlist.getCurrentItem();
							if (currentItem != null)
								cacheService.setPosition(currentItem.uri, 0);
						}
					}

					if (getSeekBar() != null && isPlayingCurrent())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			default:
		        return super.onContextItemSelected(item);
		}

		getString(R.string.Podcast_1604926162_43d7aa7377_activity_title);
		return true;
	}
	
	/**
	 * The saved index is read back from "Track" in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		state.putInt("Track", currentTrack);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
	}

	/**
	 * Share and preferences build an intent and break to the shared startActivity call; the other
	 * handled items return directly.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.goto_current_track:
				if (playlist != null)
				{
					// This local variable holds the playlist's current index; loadTrack then
					// copies it into the field of the same name.
					int currentTrack = playlist.getCurrentIndex();
					if (currentTrack != -1)
					{
						loadTrack(currentTrack);
						return true;
					}
					else
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return true;
			case R.id.download:
				if (cacheService != null)
					cacheService.download(getCurrentFile(), false);
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case R.id.cancel_download:
				if (cacheService != null)
					cacheService.cancelDownload(getCurrentFile());
				return true;
			case R.id.delete:
				if (cacheService != null)
					cacheService.delete(getCurrentFile());
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				return true;
			case R.id.rewind:
				if (isServiceOnPlaylist())
				{
					audioService.seekTo(0);

					if (cacheService != null)
					{
						if (playlist != null)
						{
							AudioItem currentItem = playlist.getCurrentItem();
							if (currentItem != null)
								cacheService.setPosition(currentItem.uri, 0);
						}
					}

					if (getSeekBar() != null && isPlayingCurrent())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case R.id.share:
				{
					// With a playlist, the text becomes the title, an optional "(artist, album,
					// date)" part and the uri; for example, "Ep 5 (Host, Show, formatted date)
					// uri". A date that cannot be parsed is left out, and an invalid index leaves
					// the text empty. Without a playlist, the window title is used.
					String message = "";
					String activityTitle = getTitle().toString();
					
					if (playlist != null)
					{
						AudioItem info = playlist.getItem(currentTrack);
						if (info != null)
						{
							message = info.title;

							String artist = info.artist;
							String album = info.album;
							String date = info.date;
							boolean hasArtist = (artist != null) && (artist.length() > 0);
							boolean hasAlbum = (album != null) && (album.length() > 0);
							boolean hasDate = (date != null) && (date.length() > 0);
							
							if (hasArtist || hasAlbum || hasDate)
							{
								message += " (";
								if (hasArtist)
								{
									message += artist;
									if (hasAlbum)
										message += ", " + album;
									if (hasDate)
									{
										Date parsed = DateParser.parse(date);
										if (parsed != null)
											message += ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								else if (hasAlbum)
								{
									message += album;
									if (hasDate)
									{
										Date parsed = DateParser.parse(date);
										if (parsed != null)
											message += ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								else if (hasDate)
								{
									Date parsed = DateParser.parse(date);
									if (parsed != null)
										message += DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
								message += ")";
							}
							message += " " + info.uri;
						}
						activityTitle = message;
					}
					intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					// The composed text is wrapped in the listening_to string and sent as plain
					// text through ACTION_SEND.
					String listeningToText = getString(R.string.listening_to, activityTitle);
					intent.putExtra(Intent.EXTRA_TEXT, listeningToText);
				}
				break;
			case R.id.stop:
				if (isServiceOnPlaylist())
		        {
		            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
		            startService(intent);
		        }
				return true;
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		startActivity(intent);
		return true;
	}

	/**
	 * Applies the service's current state directly, using the same rules as the STATE_CHANGED
	 * handler; it is called at the end of loadTrack.
	 */
	private void syncPlaybackState()
	{
		if (audioService == null)
			return;
		
		setPlayPauseVisible(audioService.isPlaying());
		
		final PlaybackState state = audioService.getState();
		if (state == PlaybackState.Playing)
		{
			refreshPlayerUi();
			startBlinking();
			String file = getCurrentFile();
			CacheStatus newStatus = statusOrDefault(file, CacheStatus.PLAYING);
			showStatus(newStatus);
		}
		else if (state == PlaybackState.Paused)
		{
			stopBlinking();
			showStatus(CacheStatus.PAUSED);
		}
		else if (state == PlaybackState.Stopped)
		{
			resetSeekBar();
			startBlinking();
			String file = getCurrentFile();
			CacheStatus newStatus = statusOrDefault(file, CacheStatus.STOPPED);
			showStatus(newStatus);
		}
		else if (state == PlaybackState.Preparing)
		{
			startBlinking();

			if (playlist != null)
			{
				final AudioItem currentItem = playlist.getItem(currentTrack);
				if (currentItem != null && currentItem.isDownloadable() && ((cacheService == null) || !cacheService.isCached(currentItem.uri)))
					showStatusText(getString(R.string.buffering));
			}
		}
	}
	
	/**
	 * The cache status wins unless it is NONE or the cache is unbound; for example, DOWNLOADED
	 * stays DOWNLOADED, and NONE becomes def.
	 */
	private CacheStatus statusOrDefault(String file, CacheStatus def)
	{
		CacheStatus status = CacheStatus.NONE;
		
		if (cacheService != null)
			status = cacheService.getStatus(file);

		if (status == CacheStatus.NONE)
			status = def;
		
		return status;
	}

	private SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}
	
	/**
	 * Shows exactly one of the Play and Pause buttons, and points the shared controls container at
	 * the matching listener so that a tap anywhere on it toggles playback.
	 */
	private void setPlayPauseVisible(boolean playing)
	{
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);

		if (controlsView == null)
			controlsView = findViewById(R.id.buttons);
		if (controlsView != null)
			controlsView.setOnClickListener(playing ? pauseListener : playListener);

		if (playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Puts the bar at 0 and the time at 0:00 without changing max or the total time.
	 */
	private void resetSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}
	
	private void refreshCacheStatus(String uri)
	{
		if (cacheService != null)
		{
			final CacheStatus status = cacheService.getStatus(uri);
			showStatus(status);
		}
	}
	
	/**
	 * A saved position above 0 restores the bar and the time, so 125000 shows 2:05; 0 or a
	 * negative value resets them.
	 */
	private void updateCachedProgress(String uri)
	{
		if (cacheService != null)
		{
			final int progress = cacheService.getPosition(uri);
			if ((progress > 0) && (getSeekBar() != null))
			{
				seekBar.setProgress(progress);
				setCurrentTime(FormatUtils.formatMilliseconds(progress));
			}
			else
			{
				resetSeekBar();
			}
		}
	}
	
	/**
	 * Does nothing until currentTimeText has been looked up by setCurrentTime. The text is made
	 * visible as the timer starts, so blinking begins from a shown state.
	 */
	private void startBlinking()
	{
		if (blinker != null && currentTimeText != null)
		{
			blinker.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	private void stopBlinking()
	{
		if (blinker != null)
			blinker.stop();
	}
	
	/**
	 * Polls the service once a second and updates the bar only when the service is on the shown
	 * track. The chain stops when playback pauses or stops, when the service is unbound, or when
	 * onStop clears seekBar.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		public void run()
		{
			if (seekBar == null || audioService == null)
				return;
			
			if (audioService.isPlaying() || audioService.isPaused())
			{
				boolean isSameTrack = ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.currentIndex == currentTrack));

				if (isSameTrack)
				{
					final int currentPosition = audioService.getPosition();
					if (currentPosition > 0)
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

				// The repost happens only while playing; a paused service gets one final update
				// and no further repost.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	private void setCurrentTime(String time)
	{
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(time);
	}
	
	private void setTotalTime(String time)
	{
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(time);
	}
	
	/**
	 * The seek bar is always looked up again because onStop clears it. If the service is not
	 * prepared or is on another track, the saved cache position is shown; otherwise the service's
	 * live duration and position are used and polling begins.
	 */
	private void refreshPlayerUi()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null)
			return;
		
		if (audioService == null)
			return;

		boolean playlistMatch = (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
		boolean isSameTrack = (playlistMatch && (audioService.currentIndex == currentTrack));
				
		if (!audioService.isPrepared() || !isSameTrack)
		{
			AudioItem item = null;
			if (playlist != null)
				item = playlist.getItem(currentTrack);
			
			if (cacheService == null || item == null)
				seekBar.setProgress(0);
			else
			{
				// This value is shown with formatMilliseconds, so it is treated as a playback position
				// in milliseconds.
				int cachedBytes = cacheService.getPosition(item.uri);
				if (cachedBytes > 0)
				{
					seekBar.setProgress(cachedBytes);
					setCurrentTime(FormatUtils.formatMilliseconds(cachedBytes));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
		}
		else
		{
			// Max is the duration in milliseconds, so a one-hour episode gives 3600000 and
			// positions line up with the progress values.
			seekBar.setMax(audioService.getDuration());
			
			final int currentPosition = audioService.getPosition();
			if (currentPosition > 0)
			{
				seekBar.setProgress(currentPosition);
				setCurrentTime(FormatUtils.formatMilliseconds(currentPosition));
			}
			else
			{
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}

			final int duration = audioService.getDuration();
			if (duration > 0)
				setTotalTime(FormatUtils.formatMilliseconds(duration));
			else
				setTotalTime("0:00");
			
			if (audioService.isPlaying())
				seekBar.postDelayed(progressUpdater, 1000);
		}
		
		// Installed again on each refresh, replacing the previous listener.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			// Only touch changes act here. The service seeks only when it is on the shown track,
			// but the position is always saved, so a later play starts there through seekPosition.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
			{
				if ((fromTouch) && (audioService != null))
				{
					boolean playlistMatch = (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
					boolean isSameTrack = (playlistMatch && (audioService.currentIndex == currentTrack));
					
					if (isSameTrack)
						audioService.seekTo(progress);

					setCurrentTime(FormatUtils.formatMilliseconds(progress));

					if (cacheService != null)
						cacheService.setPosition(getCurrentFile(), progress);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}	
	    });

		// Pause shows only while the service is playing this same track.
		setPlayPauseVisible(audioService.isPlaying() && isSameTrack);
	}
	
	/**
	 * Links the activity to AudioCacheService and loads the shown track's status and saved
	 * position once the binding completes.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			Podcast_1604926162_43d7aa7377_Episode.this.cacheService = (AudioCacheService)((WeakBinder)service).reference.get();
			// cacheConnected is set even when the weak reference is empty, so onStop still
			// unbinds.
			cacheConnected = true;
			
			if (cacheService != null)
			{
				// The shared cache file is merged into this podcast's own file, which is then made
				// current; onStart repeats this when the service is already bound.
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604926162_43d7aa7377_cache.dat");
				
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null)
					{
						refreshCacheStatus(item.uri);
						// When the service is on this exact track, its live position is used
						// instead of the cached one.
						boolean useProgress = true;
						
						if (audioService != null)
						{
							if (playlist.isSamePlaylist(audioService.getPlaylist()))
							{
								if (audioService.currentIndex == currentTrack)
									useProgress = false;
							}
						}
						
						if (useProgress)
							updateCachedProgress(item.uri);
					}
					updateMenuItems();
				}
			}
		}
		
		public void onServiceDisconnected(ComponentName name)
		{
			Podcast_1604926162_43d7aa7377_Episode.this.cacheConnected = false;
			Podcast_1604926162_43d7aa7377_Episode.this.cacheService = null;
		}
	};

	private void showStatusText(String text)
	{
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		
		if (statusText != null)
			statusText.setText(text);
	}
	
	/**
	 * STOPPED and READY show an empty status line; every other status shows its label.
	 */
	private void showStatus(CacheStatus status)
	{
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		
		if (statusText != null)
		{
			boolean hide = (status == CacheStatus.STOPPED || status == CacheStatus.READY);
			statusText.setText(hide ? "" : status.getLabel(this));
		}
	}
	
	/**
	 * An invalid index returns early and leaves currentTrack and the screen unchanged.
	 */
	private void loadTrack(int index)
	{
		if (playlist == null)
			return;
		
		AudioItem item = playlist.getItem(index);
		if (item == null)
			return;
	
		currentTrack = index;
		String title = item.title;
		String description = item.description;
		String date = "";
		
		// A date that parses is shown relative to now in abbreviated form; one that does not parse
		// is shown exactly as stored.
		boolean hasDate = ((item.date != null) && (item.date.length() > 0));
		if (hasDate)
		{
			Date parsed = DateParser.parse(item.date);
			Date now = new Date();
			if (parsed != null)
				date = DateUtils.getRelativeTimeSpanString(parsed.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			else
				date = item.date;
		}
		
		TextView textView;

		textView = (TextView)findViewById(R.id.title_text);
		if (textView != null)
			textView.setText(title);

		textView = (TextView)findViewById(R.id.track_text);
		if ((currentTrack != -1) && (playlist != null))
		{
			// The track number is 1-based, so index 0 in a 12-item list passes 1 and 12 to the
			// x_of_y string.
			final String trackX_Y = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
			if (textView != null)
			{
				textView.setText(trackX_Y);
				textView.setVisibility(View.VISIBLE);
			}
		}
		else if (textView != null)
			textView.setVisibility(View.GONE);
		
		textView = (TextView)findViewById(R.id.date_text);
		if ((date != null) && (date.length() > 0))
		{
			if (textView != null)
			{
				textView.setText(date);
				textView.setVisibility(View.VISIBLE);
			}
		}
		else if (textView != null)
			textView.setVisibility(View.GONE);
		
		textView = (TextView)findViewById(R.id.description_text);
		if (textView != null)
		{
			if (description != null)
				textView.setText(description);
			else
				textView.setText(getString(R.string.no_description));
		}
		
		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView)findViewById(R.id.artist_text);
		// No artist is set for this podcast, so the artist views stay hidden
		final String artist = "";
		boolean hasArtist = (artist.length() > 0);
		
		if (hasArtist)
		{
			if (artistHeading != null)
				artistHeading.setVisibility(View.VISIBLE);
			if (artistLine != null)
				artistLine.setVisibility(View.VISIBLE);
			if (artistText != null)
			{
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (artistHeading != null)
				artistHeading.setVisibility(View.GONE);
			if (artistLine != null)
				artistLine.setVisibility(View.GONE);
			if (artistText != null)
				artistText.setVisibility(View.GONE);
		}

		refreshCacheStatus(item.uri);
		
		// The progress bar stays visible only while this file is still downloading.
		if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING)
			hideDownloadProgress();

		// item.duration is in seconds, while positions are in milliseconds; for example, 1800
		// seconds gives a max of 1800000.
		if (item.duration > 0)
		{
			setTotalTime(FormatUtils.formatDuration(item.duration));
			if (getSeekBar() != null)
				seekBar.setMax(item.duration * 1000);
		}

		// The saved position and menus are applied first, and syncPlaybackState then overrides
		// them with the live service state when the service is bound.
		updateCachedProgress(item.uri);

		updateGotoItem();
		updateMenuItems();
		syncPlaybackState();

		getString(R.string.Podcast_1604926162_43d7aa7377_activity_title);
		ActivityUtils.getActivityTitle(this, notificationId);
	}
	
	private CacheStatus getCacheStatus(String file)
	{
		if (cacheService != null)
			return cacheService.getStatus(file);
		return CacheStatus.NONE;
	}

	/**
	 * Inflates the episode controls, wires the buttons and their context menus, restores the track
	 * index, and applies theme colors. Services and receivers are connected later, in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		broadcastManager = LocalBroadcastManager.getInstance(Podcast_1604926162_43d7aa7377_Episode.this);

		setActivityTitle(R.string.Podcast_1604926162_43d7aa7377_activity_title);
		
		// With setInflatedId(NO_ID), the inflated episode_controls layout keeps its own id instead
		// of taking the stub's.
		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null)
		{
			musicControls.setLayoutResource(R.layout.episode_controls);
			musicControls.setInflatedId(View.NO_ID);
			if (musicControls.inflate() == null)
				musicControls.setVisibility(View.GONE);
		}
		// Long-pressing play, pause or the controls container opens the menu built in
		// onCreateContextMenu.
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
			registerForContextMenu(controlsView);

		if (notificationId == -1)
        {	
			String activityClass = "com.mivorio.dev468896.app500418.Podcast_1604926162_43d7aa7377";
			notificationId = ActivityUtils.indexOfActivityClass(this, activityClass);
        }

		// The track index is restored here, but the playlist is usually still null, in which case
		// onStart performs the actual load.
		if (savedInstanceState != null)
		{
			currentTrack = savedInstanceState.getInt("Track");
			
			if ((playlist != null) && (currentTrack != -1))
				loadTrack(currentTrack);
		}
		
		// When a playlist exists but no track is chosen, the launching intent's TRACK_INDEX is
		// used and the playlist is fetched again from the manager.
		if (playlist != null && currentTrack == -1)
        {
            Intent intent = getIntent();
            if (intent != null)
            {
            	int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            	playlist = Podcast_1604926162_43d7aa7377_PlaylistManager.getCurrentPlaylist();
            	loadTrack(trackIndex);
            }
        }
		
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

	    // Volume keys control the music stream while this screen is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    // -1 makes applyColor use the toolbar theme's text color.
	    applyColor(-1);
	}

	/**
	 * Loads the playlist and track, reads the player type preference, binds both services,
	 * registers the three receivers, and then refreshes the player. The UI refresh runs last so
	 * that it sees everything set up before it.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		if (playlist == null)
			playlist = Podcast_1604926162_43d7aa7377_PlaylistManager.getCurrentPlaylist();

		if (playlist != null)
		{
			int indexToLoad = -1;
			
			// An index already shown wins over the intent's index, so returning to the screen does
			// not jump back to the track it was launched with.
			if (currentTrack != -1)
				indexToLoad = currentTrack;
			else
			{
				Intent intent = getIntent();
				if (intent != null)
					indexToLoad = intent.getIntExtra("TRACK_INDEX", -1);
			}
			
			if (indexToLoad != -1)
	            loadTrack(indexToLoad);
		}

		playerType = PodcastPreferences.getPlayerType(this);
		
	    // The audio service is only bound here; playTrack starts it explicitly through
	    // startAudioService.
	    if (!serviceConnected && !serviceBindRequested)
	    {
	    	serviceBindRequested = true;
	    	
	        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
	        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
	        bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
	    
        // The cache service is both started and bound. If it is already bound, only its data file
        // is reset to this podcast's file.
        if (!cacheConnected && !cacheBindRequested)
        {
        	cacheBindRequested = true;
        	
	       	Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
	       	startService(intent);
	       	bindService(intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        }
        else if (cacheConnected && cacheService != null)
        {
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604926162_43d7aa7377_cache.dat");
        }

        if (audioReceiver == null)
        {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        audioReceiver = new AudioServiceReceiver();
	        if (audioReceiver != null)
	        	broadcastManager.registerReceiver(audioReceiver, filter);
        }

        if (downloadReceiver == null)
        {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
	        filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        downloadReceiver = new FileDownloaderReceiver();
	        if (downloadReceiver != null)
	        	broadcastManager.registerReceiver(downloadReceiver, filter);
        }

        if (cacheReceiver == null)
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
	        if (cacheReceiver != null)
	        	broadcastManager.registerReceiver(cacheReceiver, filter);
        }

		// If the services are not bound yet, this returns early, and the connection callbacks
		// refresh the screen later.
		refreshPlayerUi();
	}
	
	/**
	 * A new launch intent swaps in the manager's current playlist when it has one, and loads
	 * TRACK_INDEX unless that is -1, in which case the shown track stays.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			setIntent(intent);

			Playlist playlist = Podcast_1604926162_43d7aa7377_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
				this.playlist = playlist;
			
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1)
				loadTrack(index);
		}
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

	/**
	 * Finishes the activity before letting the base class handle the key.
	 */
	@Override
	public void onBackPressed()
	{
    	finish();
    	super.onBackPressed();
	}

	/**
	 * Releases the cache service, unbinds both services, and unregisters all receivers so that no
	 * callback reaches a stopped activity. The audio service is unbound even if only a bind
	 * request is pending.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		AudioCacheService.release(this, cacheService);
		
	    if (serviceConnected || serviceBindRequested)
	    {
	    	unbindService(audioConnection);
	    	serviceConnected = false;
	    	serviceBindRequested = false;
	    	audioService = null;
	    }

	    if (cacheConnected)
	    {
	       	unbindService(cacheConnection);
	       	cacheConnected = false;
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
	    
	    // Cleared so the views are looked up afresh after a restart, which also ends any pending
	    // progressUpdater chain.
	    statusText = null;
	    seekBar = null;
	}

	/**
	 * Stops the blink timer so it no longer toggles the time text once the activity is gone.
	 */
	@Override
	public void onDestroy()
	{
    	if (blinker != null) blinker.stop();
    	super.onDestroy();
	}
}
