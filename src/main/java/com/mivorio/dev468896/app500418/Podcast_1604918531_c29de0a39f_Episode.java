/*
 * Shows one episode from a playlist with play and pause buttons, a seek bar, time and status text,
 * and menus to download, cancel, delete, rewind, stop and share. onStart binds an audio playback
 * service and an audio cache service and registers three local broadcast receivers; onStop unbinds
 * and unregisters them all. loadTrack sets trackIndex and fills the views. Most updates compare
 * the service's playlist and current index with this screen's playlist and trackIndex, so events
 * for other tracks are ignored or reset the controls. Cache status, stored position and download
 * progress are keyed by the track's uri from getCurrentFileUrl, and several view references are
 * looked up lazily.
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

public class Podcast_1604918531_c29de0a39f_Episode extends MivorioActivity
{
	/**
	 * Passed to the cache service's mergeAndDelete on connect and in onStart, and accepted as a
	 * LOADED filename alongside LOCAL_CACHE_FILENAME.
	 */
	private static final String AUDIO_CACHE_FILENAME = "audio_cache.dat";
	/**
	 * Set as the cache service's current file after each merge, so status and position writes from
	 * this screen go to it.
	 */
	private static final String LOCAL_CACHE_FILENAME = "Podcast_1604918531_c29de0a39f_cache.dat";
	
	/**
	 * Static, so one helper is shared by every instance; isAdEnabled asks it with the key "none".
	 */
	private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();
	
	/**
	 * -1 means not yet looked up; onCreate fills it from ActivityUtils.indexOfActivityClass, and
	 * loadTrack passes it to ActivityUtils.getActivityTitle.
	 */
	int themeId = -1;
	private int accentColor;
	/**
	 * Index into playlist of the episode on screen; stays -1 until loadTrack finds an item, and is
	 * saved under "Track" across recreation.
	 */
	private int trackIndex = -1;
	private boolean showShare = true;
	/**
	 * Player mode used by the play button and the Play context item; onStart replaces the STREAM
	 * default with the value from PodcastPreferences.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloadReceiver;
	/**
	 * True only after onServiceConnected has received a live service reference; cleared on
	 * disconnect and in onStop.
	 */
	private boolean audioServiceBound;
	/**
	 * Set as soon as bindService is called, so onStart does not bind a second time while the first
	 * connection is still pending; onStop unbinds when either flag is set.
	 */
	private boolean audioBindRequested;
	private AudioService audioService;
	private ServiceConnection audioConnection = new AudioServiceConnection();
	/**
	 * Set in onServiceConnected even when the weak reference has already been cleared; onStop
	 * unbinds only when this is true.
	 */
	private boolean cacheServiceBound;
	/**
	 * Guards onStart against a second start-and-bind of the cache service before the first
	 * connection arrives.
	 */
	private boolean cacheBindRequested;
	private AudioCacheService cacheService;
	private ServiceConnection cacheConnection = new AudioCacheServiceConnection();
	private AudioCacheServiceReceiver cacheReceiver;
	private Playlist playlist;
	/**
	 * Created with the activity, so it posts to the thread that built the activity; used for the
	 * delayed status restore after a delete.
	 */
	private final Handler handler = new Handler();
	/**
	 * Phase of the blinking current-time text, flipped by blinkProcessor on each tick.
	 */
	private boolean blinkVisible;
	/**
	 * These four menu items are captured in onCreateOptionsMenu and stay null until the options
	 * menu has been created, so every user checks them for null.
	 */
	private MenuItem gotoCurrentItem;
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
	 * Color applied to the control icons and texts; applyColors replaces this default either with
	 * a given color or with the toolbar theme's text color.
	 */
	private int filterColor = 0xdfffffff;
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	/**
	 * Static switch shared by all instances that hides the download entries in both the options
	 * menu and the context menu when false.
	 */
	private static boolean downloadEnabled = true;
	
	
	/**
	 * Uses the cache status unless it is NONE or there is no cache service. Example: with the
	 * service unbound the status is NONE, so a default of PLAYING is returned.
	 */
	private CacheItem.CacheStatus getStatusOrDefault(String file, CacheItem.CacheStatus defaultStatus)
	{
		CacheItem.CacheStatus status = (cacheService != null) ? cacheService.getStatus(file) : CacheItem.CacheStatus.NONE;
		return (status != CacheItem.CacheStatus.NONE) ? status : defaultStatus;
	}

	/**
	 * startService keeps the player running after this screen unbinds. When already bound no new
	 * onServiceConnected will arrive from here, so refreshSeekBar is called directly to show the
	 * new state.
	 */
	private void startPlaybackService(Intent intent)
	{
		startService(intent);
		if (!audioServiceBound)
		{
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			refreshSeekBar();
		}
	}
	
	
	/**
	 * Adds the entry only if the id is not already in the menu, so the context menu builder can be
	 * called for several views without duplicate ids.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int text)
	{
		MenuItem item = menu.findItem(id);
		if (item == null)
		{
			menu.add(0, id, 0, text);
		}
	}
	
	
	/**
	 * STOPPED and READY show an empty line; every other status shows its own label.
	 */
	private void showStatus(CacheItem.CacheStatus status)
	{
		if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {  statusText.setText((status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY) ? "" : status.getLabel(this));  }
	}
	

	/**
	 * Exactly one of play and pause is visible, and the container's click goes to the matching
	 * listener, so tapping anywhere on it toggles playback.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
		
		if (buttonsView != null)
		{
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		
		if (playButton != null)
		{
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null)
		{
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}
	
	
	/**
	 * False without a cache service. True for any status other than QUEUED, DOWNLOADING,
	 * DOWNLOADED and PLAYING, so NONE, CANCELLED or ERROR allow a new download.
	 */
	private boolean canDownload(String file)
	{
		if (cacheService == null) return false;
		
		CacheItem.CacheStatus status = cacheService.getStatus(file);
		return (status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING);
	}
	
	
	/**
	 * Only DOWNLOADING counts here; a QUEUED item returns false.
	 */
	private boolean isDownloading(String file)
	{
		if (cacheService == null) return false;
		return (cacheService.getStatus(file) == CacheItem.CacheStatus.DOWNLOADING);
	}
	
	
	/**
	 * 0xffffffff means use the theme: the toolbar theme's text color is taken when that attribute
	 * resolves to a non-zero id, otherwise the previous filterColor is kept. The color then tints
	 * both buttons with SRC_IN and colors five text views.
	 */
	private void applyColors(int iconColor)
	{
		if (iconColor != 0xffffffff)
		{
			filterColor = iconColor;
		}
		else
		{
			final int id = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (id != 0)
			{
				filterColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, id));
			}
		}
	
		ImageView button = (ImageView)findViewById(R.id.play);
		if (button != null)
		{
			button.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
		}
	
		button = (ImageView)findViewById(R.id.pause);
		if (button != null)
		{
			button.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
		}
		
		TextView text = (TextView)findViewById(R.id.time_current);
		if (text != null)
		{
			text.setTextColor(filterColor);
		}
		
		text = (TextView)findViewById(R.id.status_text);
		if (text != null)
		{
			text.setTextColor(filterColor);
		}
		
		text = (TextView)findViewById(R.id.time_total);
		if (text != null)
		{
			text.setTextColor(filterColor);
		}
		
		text = (TextView)findViewById(R.id.track_text);
		if (text != null)
		{
			text.setTextColor(filterColor);
		}
		
		text = (TextView)findViewById(R.id.date_text);
		if (text != null)
		{
			text.setTextColor(filterColor);
		}
	}

	
	/**
	 * Handles state, position, track and error broadcasts from the audio service; registered in
	 * onStart and removed in onStop.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				final String newState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				final AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// Player type 2 is the value this screen gives the service. Only when the
				// playlist's current index equals trackIndex and the broadcast item matches the
				// current item do the controls follow the new state; any other case shows this
				// track as idle.
				if (playerType == 2 &&
					playlist != null && currentItem != null && playlist.getCurrentIndex() == trackIndex &&
					currentItem.isSameAs(playlist.getCurrentItem()))
				{
					// Enum valueOf throws if the extra is null or not a constant name, so the
					// service must send a PlaybackState name.
					AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(newState);
					updatePlayPauseButtons(state == AudioService.PlaybackState.Playing);
					if (state == AudioService.PlaybackState.Playing)
					{
						refreshSeekBar();
						stopBlinking();
						showStatus(getStatusOrDefault(getCurrentFileUrl(), CacheItem.CacheStatus.PLAYING));
					}
					else if (state == AudioService.PlaybackState.Paused)
					{
						startBlinking();
						showStatus(CacheItem.CacheStatus.PAUSED);
					}
					else if (state == AudioService.PlaybackState.Stopped)
					{
						resetSeekBar();
						stopBlinking();
						showStatus(getStatusOrDefault(getCurrentFileUrl(), CacheItem.CacheStatus.STOPPED));
					}
					else if (state == AudioService.PlaybackState.Preparing)
					{
						stopBlinking();
						if (playlist != null)
						{
							// The buffering text is shown only for a remote item that is not
							// cached; local or cached items keep their current status while
							// preparing.
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null && item.isRemote() && (cacheService == null || !cacheService.isCached(item.uri)))
							{
								showStatusText(getString(R.string.buffering));
							}
						}
					}
					
					// Reparses the state; on Playing the go-to-current item is rechecked, since
					// the service's index may have moved.
					if (AudioService.PlaybackState.valueOf(newState) == AudioService.PlaybackState.Playing)
					{
						updateGotoTrackItem();
					}
				}
				else
				{
					// The broadcast is for another track, player or playlist, so this screen's
					// controls fall back to idle.
					resetSeekBar();
					updatePlayPauseButtons(false);
					stopBlinking();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				final String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// The file extra must equal this track's uri; an empty uri never matches.
				if (isCurrentFile(file))
				{
					// Position is in milliseconds, the same unit as the seek bar's progress and
					// max.
					final int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null)
					{
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					}
					if (cacheService != null)
					{
						// The position is also stored in the cache entry, so a later visit
						// restores it through restoreCachedProgress.
						cacheService.setPosition(file, position);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				final int newIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Follows the service when it moves to another track of this playlist; -1 is the
				// default when the extra is missing, and loadTrack ignores any index with no item.
				if (newIndex != trackIndex && isPlaylistLoaded())
				{
					loadTrack(newIndex);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// Errors are shown only while the audio service is bound.
				if (audioService == null) return;
				showStatus(CacheItem.CacheStatus.ERROR);
			}
		}
	}
	
	
	/**
	 * Handles cache service broadcasts; each branch acts only when the file extra equals this
	 * track's uri, and null or empty extras are ignored.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// A LOADED broadcast for either cache file means stored statuses may have changed,
				// so the menu visibility is recomputed.
				if (filename != null && (filename.equals(AUDIO_CACHE_FILENAME) || filename.equals(LOCAL_CACHE_FILENAME)))
				{
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				final String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (file != null && file.length() > 0 && file.equals(getCurrentFileUrl()))
				{
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				final String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (file != null && file.length() > 0 && file.equals(getCurrentFileUrl()))
				{
					// Download finished or already present: the progress bar is hidden and
					// Download gives way to Delete in the menus.
					hideDownloadProgress();
					updateMenuItems();
					showStatus(CacheItem.CacheStatus.DOWNLOADED);
					// The playback position at completion is stored with the DOWNLOADED status, so
					// a later play of the cached file resumes there. -1 means no audio service is
					// on this track, and only the status is set.
					if (file != null && cacheService != null && playlist != null)
					{
						int offset = isPlayingCurrentTrack() ? audioService.getPosition() : -1;
						if (offset != -1)
						{
							cacheService.setPositionAndStatus(file, offset, CacheItem.CacheStatus.DOWNLOADED);
						}
						else
						{
							cacheService.setStatus(file, CacheItem.CacheStatus.DOWNLOADED);
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				final String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (file != null && file.length() > 0 && file.equals(getCurrentFileUrl()))
				{
					// The deleted text is shown at once, and 4.5 seconds later it is replaced by
					// the real status.
					showStatusText(context.getString(R.string.status_deleted));
					if (handler != null)
					{
						handler.postDelayed(
							new Runnable()
							{
								@Override
								public void run()
								{
									// Live player state wins over the cache status: playing, then
									// paused, then whatever the cache service reports.
									if (audioService != null)
									{
										if (audioService.isPlaying())
										{
											showStatus(CacheItem.CacheStatus.PLAYING);
										}
										else if (audioService.isPaused())
										{
											showStatus(CacheItem.CacheStatus.PAUSED);
										}
										else if (cacheService != null)
										{
											showStatus(cacheService.getStatus(getCurrentFileUrl()));
										}
									}
									else if (cacheService != null)
									{
										showStatus(cacheService.getStatus(getCurrentFileUrl()));
									}
									
									updateMenuItems();
								}
							}
							, 4500L
						);
					}
					
					// The toast is shown right away, independent of the delayed status restore.
					Toast.makeText(Podcast_1604918531_c29de0a39f_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				final String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (file != null && file.length() > 0 && file.equals(getCurrentFileUrl()))
				{
					showStatus(CacheItem.CacheStatus.CANCELLED);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				final String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (file != null && file.length() > 0 && file.equals(getCurrentFileUrl()))
				{
					final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
					{
						showStatusText(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						showStatus(CacheItem.CacheStatus.ERROR);
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				final String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (file != null && file.length() > 0 && file.equals(getCurrentFileUrl()))
				{
					final String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (statusString != null)
					{
						// valueOf throws for a name that is not a CacheStatus constant.
						CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusString);
						showStatus(status);
						updateMenuItems();
					}
				}
			}
		}
	}
	

	/**
	 * Handles progress, cancel and error broadcasts from the file downloader for this track's uri.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				final String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (file != null && file.length() > 0 && file.equals(getCurrentFileUrl()))
				{
					final long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
					final long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);
					// A positive total means the size is known: the text shows done-of-total and
					// the bar is sized. Example: 5,000,000 of 20,000,000 bytes gives max 20000000,
					// progress 5000000, bar visible; when progress reaches max the bar is hidden.
					if (totalBytes > 0L)
					{
						showStatusText(FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
						// ProgressBar takes int values, so both byte counts are converted with
						// FormatUtils.toIntExact.
						int progress = FormatUtils.toIntExact(progressBytes);
						int max = FormatUtils.toIntExact(totalBytes);
						if (downloadProgress == null)
						{
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
						}
						if (downloadProgress != null)
						{
							downloadProgress.setMax(max);
							downloadProgress.setProgress(progress);
							downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
						}
					}
					else
					{
						// Unknown total: only the bytes received so far are shown, and the bar is
						// left unchanged.
						showStatusText(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				final String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (file != null && file.length() > 0 && file.equals(getCurrentFileUrl()))
				{
					showStatus(CacheItem.CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				final String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (file != null && file.length() > 0 && file.equals(getCurrentFileUrl()))
				{
					final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
					{
						showStatusText(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						showStatus(CacheItem.CacheStatus.ERROR);
					}
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}
	

	/**
	 * Starts playback in the mode read from preferences in onStart.
	 */
	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			startPlayback(playMode);
			String s = getString(R.string.Podcast_1604918531_c29de0a39f_activity_title);
		}
	}
	
	final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			pausePlayback();
		}
	}
	

	/**
	 * An empty or null file never matches, so getCurrentFileUrl's empty result with no track
	 * loaded matches no broadcast.
	 */
	private boolean isCurrentFile(String file)
	{
		return (file != null && file.length() > 0 && file.equals(getCurrentFileUrl()));
	}
	
	
	/**
	 * NONE stands for no cache service as well as for no entry.
	 */
	private CacheItem.CacheStatus getCacheStatus(String file)
	{
		return (cacheService != null) ? cacheService.getStatus(file) : CacheItem.CacheStatus.NONE;
	}
	
	
	private void showStatusText(String status)
	{
		if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {  statusText.setText(status);  }
	}
	
	
	/**
	 * Does nothing without a cache service, leaving the old text.
	 */
	private void refreshCacheStatus(String file)
	{
		if (cacheService != null)
		{
			showStatus(cacheService.getStatus(file));
		}
	}
	
	
	/**
	 * A stored position above zero is shown on the bar and as time text; zero or below resets
	 * both. Without a cache service nothing changes.
	 */
	private void restoreCachedProgress(String file)
	{
		if (cacheService != null)
		{
			int offset = cacheService.getPosition(file);
			if (offset > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(offset);
				setCurrentTime(FormatUtils.formatMilliseconds(offset));
			}
			else
			{
				resetSeekBar();
			}
		}
	}
	
	
	/**
	 * The text view is looked up on first use and kept until the activity is destroyed.
	 */
	private void setTotalTime(String time)
	{
		if (totalTimeText == null) totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null) {  totalTimeText.setText(time);  }
	}
	
	
	private void setCurrentTime(String time)
	{
		if (currentTimeText == null) currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null) {  currentTimeText.setText(time);  }
	}
	
	
	/**
	 * Lazily looks up the bar; onStop clears the field so the next start finds it again.
	 */
	private SeekBar getSeekBar()
	{
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}
	
	
	/**
	 * True when the audio service is bound and holds the same playlist as this screen, as judged
	 * by isSamePlaylist; the track may differ.
	 */
	private boolean isPlaylistLoaded()
	{
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	
	/**
	 * Compares the local playlist's current index with trackIndex and does not consult the audio
	 * service.
	 */
	private boolean isCurrentTrack()
	{
		return (playlist != null && playlist.getCurrentIndex() == trackIndex);
	}
	
	
	/**
	 * Requires the bound service to hold this playlist with its currentIndex at trackIndex;
	 * playing or paused state is not checked, so callers add isPlaying or isPaused.
	 */
	private boolean isPlayingCurrentTrack()
	{
		return (audioService != null && playlist != null && 
			playlist.isSamePlaylist(audioService.getPlaylist()) &&
			audioService.currentIndex == trackIndex);
	}


	/**
	 * Polls the service once a second while it plays. Times are written only when the service is
	 * on this track; when playing stops the task is not reposted and the bar keeps its last value.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		public void run()
		{
			if (seekBar != null && audioService != null)
			{
			    if (audioService.isPlaying() || audioService.isPaused())
			    {
					boolean showTimes = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
						audioService.currentIndex == trackIndex);
					if (showTimes)
					{
						int pos = audioService.getPosition();
						if (pos > 0)
						{
							seekBar.setProgress(pos);
							setCurrentTime(FormatUtils.formatMilliseconds(pos));
						}
						else
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}

			    	if (audioService.isPlaying())
					{
						seekBar.postDelayed(this, 1000L);
					}
				}
			}
		}
	};
	

	/**
	 * Looks the bar up afresh on each call. When the service is prepared on this track, max,
	 * position and total come from the player and polling starts; otherwise the position stored in
	 * the cache is shown.
	 */
	private void refreshSeekBar()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null)
		{
			boolean showTimes = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex);
			// Duration and position are in milliseconds; a position of zero or below shows as
			// 0:00.
			if (audioService.isPrepared() && showTimes)
			{
				seekBar.setMax(audioService.getDuration());
				int pos = audioService.getPosition();
				if (pos > 0)
				{
					seekBar.setProgress(pos);
					setCurrentTime(FormatUtils.formatMilliseconds(pos));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			
				int duration = audioService.getDuration();
				setTotalTime((duration > 0) ? FormatUtils.formatMilliseconds(duration) : "0:00");
				
				if (audioService.isPlaying())
				{
					// Polling starts only while playing; a paused track shows a fixed position.
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			}
			else
			{
				// Not the service's track, or not prepared: the bar shows where this track was
				// left, as stored by the cache service.
				AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
				if (cacheService != null && item != null)
				{
					int offset = cacheService.getPosition(item.uri);
					if (offset > 0)
					{
						seekBar.setProgress(offset);
						setCurrentTime(FormatUtils.formatMilliseconds(offset));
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
			
			// The listener is installed on every refresh, replacing any earlier one.
			seekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener()
				{
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						// User drags seek the player only when it is on this track, but the cache
						// entry is updated either way, so the next play starts from the dragged
						// spot through getSeekPosition.
						if (fromUser && audioService != null)
						{
							boolean jump = (playlist != null &&  playlist.isSamePlaylist(audioService.getPlaylist()) &&
								audioService.currentIndex == trackIndex);
							if (jump)
							{
								audioService.seekTo(progress);
							}
							setCurrentTime(FormatUtils.formatMilliseconds(progress));
							if (cacheService != null)
							{
								cacheService.setPosition(getCurrentFileUrl(), progress);
							}
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					public void onStopTrackingTouch(SeekBar seekBar)
					{
					}
				}
			);
			
			// The pause button shows only when the service is playing this very track.
			updatePlayPauseButtons((audioService.isPlaying() && showTimes));
		}
	}
	
	
	/**
	 * Acts only when the service is on this track; the cache status is set to PAUSED first, then
	 * the PAUSE action is sent to the service.
	 */
	private void pausePlayback()
	{
		if (audioService != null && playlist != null)
		{
			if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex)
			{
				if (cacheService != null)
				{
					cacheService.setStatus(getCurrentFileUrl(), CacheItem.CacheStatus.PAUSED);
				}  // whether or not we have a cacheService executes the following line
				startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
			}
		}
	}
	
	
	/**
	 * Milliseconds taken from the bar, or 0 when it is not in the layout; sent as the seek target
	 * when playback starts.
	 */
	private int getSeekPosition()
	{
		return (getSeekBar() != null) ? seekBar.getProgress() : 0;
	}
	
	
	/**
	 * Empty when there is no playlist or no item at trackIndex; callers compare it with non-empty
	 * uris, so nothing matches then.
	 */
	private String getCurrentFileUrl()
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			return (item != null) ? item.uri : "";
		}
		
		return "";
	}
	
	
	private void hideDownloadProgress()
	{
		if (downloadProgress == null)
		{
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null)
		{
			downloadProgress.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Go-to-current is shown when the service holds this playlist and its current track is not the
	 * one on screen; the menu is redrawn only when visibility changes.
	 */
	private void updateGotoTrackItem()
	{
		if (gotoCurrentItem != null)
		{
			boolean isVisible = gotoCurrentItem.isVisible();
			boolean shouldBeVisible = (audioService != null && trackIndex != -1 && 
				isPlaylistLoaded() && !isCurrentTrack());
			if (isVisible != shouldBeVisible)
			{
				gotoCurrentItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	
	/**
	 * With both the cache service and playlist: Download for a remote uncached item that
	 * canDownload allows, Cancel while DOWNLOADING, Delete for a remote cached item. Without them
	 * all three are hidden. The menu is invalidated only if something changed.
	 */
	private void updateMenuItems()
	{
		boolean menuChanged = false;
		if (cacheService != null && playlist != null)
		{
			String file = getCurrentFileUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean itemIsPodcast = (item != null) && item.isRemote() && !cacheService.isCached(file);
			if (downloadItem != null)
			{
				boolean isVisible = downloadItem.isVisible();
				boolean shouldBeVisible = itemIsPodcast && canDownload(file);
				if (isVisible != shouldBeVisible)
				{
					downloadItem.setVisible(shouldBeVisible);
					menuChanged = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = itemIsPodcast && isDownloading(file);
				if (isVisible != shouldBeVisible)
				{
					cancelDownloadItem.setVisible(shouldBeVisible);
					menuChanged = true;
				}
			}
			if (deleteItem != null)
			{
				boolean isVisible = deleteItem.isVisible();
				boolean shouldBeVisible = (item != null) && item.isRemote() && cacheService.isCached(getCurrentFileUrl());
				if (isVisible != shouldBeVisible)
				{
					deleteItem.setVisible(shouldBeVisible);
					menuChanged = true;
				}
			}
		}
		else
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				menuChanged = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				menuChanged = true;
			}
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				menuChanged = true;
			}
		}

		if (menuChanged)
		{
			supportInvalidateOptionsMenu();
		}
	}
	
	
	/**
	 * Applies the service's current state to the controls without checking which track it is on,
	 * in the same order as the STATE_CHANGED handler.
	 */
	private void syncPlaybackState()
	{
		if (audioService == null) return;
		
		updatePlayPauseButtons(audioService.isPlaying());
	
		AudioService.PlaybackState state = audioService.getState();
		if (state == AudioService.PlaybackState.Playing)
		{
			refreshSeekBar();
			stopBlinking();
			showStatus(getStatusOrDefault(getCurrentFileUrl(), CacheItem.CacheStatus.PLAYING));
		}
		else if (state == AudioService.PlaybackState.Paused)
		{
			startBlinking();
			showStatus(CacheItem.CacheStatus.PAUSED);
		}
		else if (state == AudioService.PlaybackState.Stopped)
		{
			resetSeekBar();
			stopBlinking();
			showStatus(getStatusOrDefault(getCurrentFileUrl(), CacheItem.CacheStatus.STOPPED));
		}
		else if (state == AudioService.PlaybackState.Preparing)
		{
			stopBlinking();
			if (playlist != null)
			{
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isRemote() && (cacheService == null || !cacheService.isCached(item.uri)))
				{
					showStatusText(getString(R.string.buffering));
				}
			}
		}
	}

	
	/**
	 * Also sets the time text to 0:00 when the bar is missing.
	 */
	private void resetSeekBar()
	{
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	
	/**
	 * Paused playback makes the current time flash through blinkProcessor.
	 */
	private void startBlinking()
	{
		if (blinkTimer != null) blinkTimer.start();
	}
	
	
	/**
	 * Needs the time text view; it is set visible again so a stop mid-blink does not leave it
	 * hidden.
	 */
	private void stopBlinking()
	{
		if (blinkTimer != null && currentTimeText != null)
		{
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Each tick shows or hides the current-time text and flips blinkVisible, so consecutive ticks
	 * alternate.
	 */
	private Runnable blinkProcessor = new Runnable()
	{
		public void run()
		{
			if (currentTimeText != null)
			{
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	};
	
	/**
	 * Declared after blinkProcessor, and instance initializers run in textual order, so the
	 * processor is already set when passed in.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(blinkProcessor);
	
	
	/**
	 * Receives the audio service and settles which playlist it and this screen share.
	 */
	private class AudioServiceConnection implements ServiceConnection
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The binder wraps a weak reference; if it has already been cleared the connection is
			// not marked bound.
			audioService = (AudioService)((WeakBinder)service).reference.get();
			if (audioService == null) return;
			
			audioServiceBound = true;
			refreshSeekBar();

			// With an empty service playlist ours is handed over. With the same playlist the
			// service's instance is adopted so index and state are shared. With another playlist
			// it is replaced only if that one is not preparing, playing or paused.
			if (playlist != null)
			{
				Playlist serviceList = audioService.getPlaylist();
				if (serviceList == null || serviceList.size() == 0)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				else
				{
					if (playlist.isSamePlaylist(serviceList))
					{
						playlist = serviceList;
					}
					else
					{
						AudioService.PlaybackState state = serviceList.state;
						if (state != AudioService.PlaybackState.Preparing && state != AudioService.PlaybackState.Playing && state != AudioService.PlaybackState.Paused)
						{
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				}

				supportInvalidateOptionsMenu();
				
				if (audioService != null)
				{
					// Reconnecting while this track is paused in the service restarts the blinking
					// time text.
					if (playlist.getCurrentIndex() == trackIndex &&
						audioService.state == AudioService.PlaybackState.Paused)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem()))
						{
							startBlinking();
						}
					}
				}
			}
			else
			{
				// With no playlist of its own, the screen adopts the service's playlist when it is
				// of player type 2 and was set by this activity class, matched by full name or
				// contained name, and shows its current track.
				Playlist plist = audioService.getPlaylist();
				if (plist != null && plist.size() > 0 &&
					audioService.getPlayerType() == 2)
				{
					String classname = Podcast_1604918531_c29de0a39f_Episode.this.getClass().getName();
					if (classname.equals(plist.activityClassName) || classname.contains(plist.activityName))
					{
						playlist = plist;
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		/**
		 * Clears the reference so service calls are skipped until a new connection.
		 */
		public void onServiceDisconnected(ComponentName arg0)
		{
			audioServiceBound = false;
			audioService = null;
		}
	}
		
		
	private class AudioCacheServiceConnection implements ServiceConnection
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// Receives the cache service, points it at this screen's cache file and shows the
			// stored status for the track on screen.
			cacheService = (AudioCacheService)((WeakBinder)service).reference.get();
			cacheServiceBound = true;
			if (cacheService != null)
			{
				cacheService.mergeAndDelete(AUDIO_CACHE_FILENAME);
				cacheService.setCurrentFile(LOCAL_CACHE_FILENAME);
				
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null)
					{
						refreshCacheStatus(item.uri);

						// The stored position is restored only when the audio service is not on
						// this track; otherwise refreshSeekBar shows the live position.
						boolean isCurrentTrack = (audioService != null && 
							playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
						if (!isCurrentTrack)
						{
							restoreCachedProgress(item.uri);
						}
					}
					// Runs only when a playlist exists, since menu visibility needs the current
					// item.
					updateMenuItems();
				}
			}
		}

		public void onServiceDisconnected(ComponentName arg0)
		{
			cacheServiceBound = false;
			cacheService = null;
		}
	}
	
	
	@Override
	public final String[] getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	
	@Override
	protected final String getActivityType() {   return "Podcast Episode";   }
	
	
	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Podcast_1604918531_c29de0a39f_activity_title);
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Layout is set by setContentLayout, which is assumed to run during super.onCreate, before
		// the views below are looked up.
		super.onCreate(savedInstanceState);
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		setActivityTitle(R.string.Podcast_1604918531_c29de0a39f_activity_title);
		
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null)
		{
			// setInflatedId(-1) keeps the id from episode_controls on the inflated root instead of
			// assigning a new one.
			controlsStub.setLayoutResource(R.layout.episode_controls);
			controlsStub.setInflatedId(-1);
			View inflated = controlsStub.inflate();
			if (inflated == null) controlsStub.setVisibility(View.GONE);
		}
		
		// Play, pause and the button container all open the same context menu on long press.
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
		{
			registerForContextMenu(buttonsView);
		}
				
		if (themeId == -1)
		{
			themeId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604918531_c29de0a39f");
		}
		
		if (savedInstanceState != null)
		{
			// The index saved in onSaveInstanceState; onStart then reloads that track because
			// trackIndex is no longer -1.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1)
			{
				loadTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604918531_c29de0a39f_PlaylistManager.getCurrentPlaylist();
				loadTrack(index);
			}
		}
		
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		
		// Volume keys adjust the music stream while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The sentinel asks applyColors to take the icon color from the toolbar theme.
		applyColors(0xffffffff);
	}
	
	
	@Override
	protected final void applyColors(int backgroundColor, int iconColor)
	{
		// A white background color is treated as no change; otherwise it tints the controls bar
		// and episode header.
		if (backgroundColor != 0xffffffff)
		{
			accentColor = backgroundColor;
			LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
			if (controls != null) {   controls.setBackgroundColor(accentColor);   }
			LinearLayout profile = (LinearLayout)findViewById(R.id.episode_header);
			if (profile != null) {   profile.setBackgroundColor(accentColor);   }
		}
				
		applyColors(iconColor);
	}
	

	@Override
	protected final boolean isHomeActivity()
	{
		return true;
	}
	
	
	@Override
	protected final boolean isAdEnabled()
	{
		// The shared helper decides whether ads are shown for this screen.
		return licenseChecker.isEnabled(this, "none");
	}
	
	
	@Override
	public final void loadAds()
	{
		super.loadAds();
		// The content banner is loaded again after the base class loads its own ads.
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	
	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_episode_main);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (showShare)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					int icon = R.drawable.ic_share_black_24dp;
					item.setIcon(icon);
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
    public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		switch (item.getItemId())
		{
			case R.id.download:  // Download the file now
				if (cacheService != null)
				{
					cacheService.download(getCurrentFileUrl(), false);
				}
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					// AUTOPLAY false: the file is only stored, not played when done.
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
				
			case R.id.cancel_download:
				if (cacheService != null)
				{
					cacheService.cancelDownload(getCurrentFileUrl());
				}
				return true;
				
			case R.id.delete:
				if (cacheService != null)
				{
					cacheService.delete(getCurrentFileUrl());
				}
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					startService(intent);
				}
				return true;
				
			case R.id.rewind:
				// Rewind needs the service on this playlist; it seeks to 0, clears the stored
				// position of the playlist's current item, and resets the bar only if the service
				// is on this track.
				if (isPlaylistLoaded())
				{
					audioService.seekTo(0);
					if (cacheService != null && playlist != null)
					{
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null)
						{
							 cacheService.setPosition(audioItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrentTrack())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
				
			// Loads the playlist's current track into this screen, or explains by toast that there
			// is none.
			case R.id.goto_current_track:
				if (playlist != null)
				{
					int currentTrack = playlist.getCurrentIndex();
					if (currentTrack != -1)
					{
						loadTrack(currentTrack);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
				
			case R.id.stop:
				if (isPlaylistLoaded())
				{
					// Stop is sent as a service action rather than a method call, so it takes the
					// service's own path.
					startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				return true;
				
			case R.id.share:
				// Share text is the title, optional album, artist and date in parentheses, then
				// the uri. Example: title Ep 5, artist Host, no album or date gives "Ep 5 (Host) "
				// followed by the uri.
				String title = "";
				String title_artist = getTitle().toString();
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						String t = audioItem.title;
						String albumName = audioItem.album;
						String albumArtist = audioItem.artist;
						String releaseDate = audioItem.date;
						
						boolean hasAlbumName = (albumName != null && albumName.length() > 0);
						boolean hasAlbumArtist = (albumArtist != null && albumArtist.length() > 0);
						boolean hasReleaseDate = (releaseDate != null && releaseDate.length() > 0);

						if (hasAlbumName || hasAlbumArtist || hasReleaseDate)
						{
							t += " (";
							
							if (hasAlbumName)
							{
								t += albumName;
								if (hasAlbumArtist)
								{
									t += ", " + albumArtist;
								}
								if (hasReleaseDate)
								{
									Date date = DateParser.parse(releaseDate);
									if (date != null)
									{
										t += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else if (hasAlbumArtist)
							{
								t += albumArtist;
								if (hasReleaseDate)
								{
									Date date = DateParser.parse(releaseDate);
									if (date != null)
									{
										t += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else if (hasReleaseDate)
							{
								Date date = DateParser.parse(releaseDate);
								if (date != null)
								{
									t += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							
							t += ")";
						}
						
						title = t + " " + audioItem.uri;
					}
					
					// When a playlist exists the built text replaces the activity title in the
					// share message.
					title_artist = title;
				}
			
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title_artist));
				startActivity(intent);
				return true;
				
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
				
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu == null) return;
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if (cacheService != null && playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			// A remote item not yet cached gets download, cancel and stream choices; others get
			// play, pause and stop.
			if (item != null && item.isRemote() && !cacheService.isCached(getCurrentFileUrl()))
			{
				if (downloadEnabled && canDownload(getCurrentFileUrl()))
				{
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentFileUrl()))
				{
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
			
				// Stream is offered while the status allows it, as decided by isCacheable.
				if (isCacheable(getCurrentFileUrl()))
				{
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
				
				if (isPlayingCurrentTrack() && audioService.isPlaying())
				{
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
				{
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			else
			{
				if (audioService == null)
				{
					// With no audio service isPlayingCurrentTrack is false, so the short circuit
					// adds Play without touching audioService.
					if (!isPlayingCurrentTrack() || !audioService.isPlaying())
					{
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
				else
				{
					if (!isPlayingCurrentTrack() || !audioService.isPlaying())
					{
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if (isPlayingCurrentTrack() && audioService.isPlaying())
					{
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
			}
			
			// Rewind is offered only when the bar shows a position past zero.
			if (seekBar != null && seekBar.getProgress() > 0)
			{
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			
			if (cacheService.isCached(getCurrentFileUrl()))
			{
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Intent intent;
		switch (item.getItemId())
		{
			case 15:  // Play
				startPlayback(playMode);
				getString(R.string.Podcast_1604918531_c29de0a39f_activity_title);
				return true;
				
			case 14:  // Stream
				// Stream ignores the player mode from preferences and plays from the network.
				startPlayback(PlayerType.STREAM);
				getString(R.string.Podcast_1604918531_c29de0a39f_activity_title);
				return true;
				
			case 16:  // Pause
				pausePlayback();
				return true;
				
			case 18:  // Rewind
				if (isPlaylistLoaded())
				{
					audioService.seekTo(0);
					if (cacheService != null && playlist != null)
					{
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null)
						{
							cacheService.setPosition(audioItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrentTrack())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
				
			case 17:  // Stop
				if (isPlaylistLoaded())
				{
					startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				return true;
				
			case 12:  // Download the file now
				if (cacheService != null)
				{
					cacheService.download(getCurrentFileUrl(), false);
				}
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
				
			// Download and play: a pending intent that plays this track is built with a request
			// code from RequestCodes.next and given to the cache service, or sent in the DOWNLOAD
			// intent with AUTOPLAY true.
			case 11:  // Download and play the file when download complete
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						int requestCode = RequestCodes.next();
						PendingIntent pendingIntent = Podcast_1604918531_c29de0a39f.buildPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
						if (cacheService != null)
						{
							cacheService.download(getCurrentFileUrl(), false, true, pendingIntent);
						}
						else
						{
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(intent);
						}
						getString(R.string.Podcast_1604918531_c29de0a39f_activity_title);
					}
				}
				return true;
				
			case 13:  // Cancel download
				if (cacheService != null)
				{
					cacheService.cancelDownload(getCurrentFileUrl());
				}
				return true;
				
			case 19:  // Delete
				if (cacheService != null)
				{
					cacheService.delete(getCurrentFileUrl());
				}
				else
				{
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
					startService(intent);
				}
				return true;
				
			default:
				return super.onContextItemSelected(item);
		}
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoCurrentItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(isPlaylistLoaded && currentTrack != -1 && currentTrack != trackIndex);
			}
			else
			{
				gotoCurrentItem.setVisible(false);
			}
		}
		
		// Download entries are hidden when downloads are switched off or the cache service or
		// playlist is missing.
		if (!downloadEnabled || cacheService == null || playlist == null)
		{
			if (downloadItem != null) {  downloadItem.setVisible(false);  }
			if (cancelDownloadItem != null) {  cancelDownloadItem.setVisible(false);  }
			if (deleteItem != null) {  deleteItem.setVisible(false);  }
		}
		else
		{
			String file = getCurrentFileUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean itemIsPodcast = (item != null) && item.isRemote() && !cacheService.isCached(file);
			if (downloadItem != null) {  downloadItem.setVisible(itemIsPodcast && canDownload(file));  }
			// Unlike updateMenuItems, Cancel here also shows while the download is only QUEUED.
			if (cancelDownloadItem != null) {  cancelDownloadItem.setVisible(itemIsPodcast && isQueuedOrDownloading(file));  }
			if (deleteItem != null) {  deleteItem.setVisible((item != null) && item.isRemote() && cacheService.isCached(getCurrentFileUrl()));  }
		}

		return super.onPrepareOptionsMenu(menu);
	}

	
	/**
	 * False without a cache service. True unless the file is STREAMING, DOWNLOADING, DOWNLOADED,
	 * PLAYING or PAUSED; example: NONE or QUEUED lets Stream appear.
	 */
	private boolean isCacheable(String file)
	{
		if (cacheService == null) return false;
		
		CacheItem.CacheStatus status = cacheService.getStatus(file);
		return (status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING && status != CacheItem.CacheStatus.PAUSED); 
	}
	
	
	/**
	 * QUEUED or DOWNLOADING both count as an active download.
	 */
	private boolean isQueuedOrDownloading(String file)
	{
		if (cacheService == null) return false;
		
		CacheItem.CacheStatus status = cacheService.getStatus(file);
		return (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING);
	}
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// The playlist comes from the playlist manager only when none is held, so one adopted from
		// the service is kept.
		if (playlist == null)
		{
			playlist = Podcast_1604918531_c29de0a39f_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null)
		{
			int index;
			// A known trackIndex, from saved state or an earlier start, wins over the intent's
			// TRACK_INDEX.
			if (trackIndex != -1)
			{
				index = trackIndex;
				loadTrack(index);
			}
			else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1)
					{
						loadTrack(index);
					}
				}
			}
		}
		playMode = PodcastPreferences.getPlayerType(this);
		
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
			// The cache service is started as well as bound, and bound with BIND_IMPORTANT.
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, Podcast_1604918531_c29de0a39f_Episode.this.getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheServiceBound && cacheService != null)
		{
			cacheService.mergeAndDelete(AUDIO_CACHE_FILENAME);
			cacheService.setCurrentFile(LOCAL_CACHE_FILENAME);
		}
		
		// Receivers are null after onStop, so each start registers a fresh set.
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
			{
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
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
			{
				broadcastManager.registerReceiver(downloadReceiver, filter);
			}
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
			{
				broadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}
		
		// Shows the saved or live position as soon as the screen starts; when the service is not
		// yet bound it leaves the bar unchanged.
		refreshSeekBar();
	}


	@Override
	public void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			// setIntent makes later getIntent calls see the new extras.
			setIntent(intent);
			Playlist plist = Podcast_1604918531_c29de0a39f_PlaylistManager.getCurrentPlaylist();
			if (plist != null)
			{
				playlist = plist;
			}
			// A missing TRACK_INDEX keeps the track on screen.
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1)
			{
				loadTrack(index);
			}
		}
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
		// Saved so a recreated activity returns to the same episode.
		outState.putInt("Track", trackIndex);
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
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
		
		// The cache service reference is handed to AudioCacheService.release before the unbind
		// below.
		AudioCacheService.release(this, cacheService);
		
		// A bind still pending is also undone, and both flags are reset so the next onStart binds
		// again.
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
		
		// These two view references are cleared so later lookups happen afresh.
		statusText = null;
		seekBar = null;
	}
	
	
	@Override
	public void onDestroy()
	{
		// The blink timer is stopped before the activity is destroyed.
		if (blinkTimer != null) blinkTimer.stop();
		super.onDestroy();
	}
	
	
	@Override
	public void onBackPressed()
	{
		// finish is called before the default back handling.
		finish();
		super.onBackPressed();
	}


	// Plays the selected track, or downloads it first when it is neither cached nor to be streamed.
	private void startPlayback(PlayerType player)
	{
		// selectTrack must accept trackIndex; if it does not, nothing happens.
		if (playlist != null && playlist.selectTrack(trackIndex))
		{
			// A bound service is given this playlist with player type 2 and autoplay on before the
			// play request.
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				// Local files and assets play directly, starting from the bar position, which is
				// also stored in the cache entry.
				if (item.isLocalFile() || item.isAsset())
				{
					final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int position = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
					if (cacheService != null)
					{
						cacheService.setPosition(item.uri, position);
					}
					showStatus(CacheItem.CacheStatus.PLAYING);
					startPlaybackService(intent);
				}
				else if (!item.isLiveStream() && item.isRemote())
				{
					if (cacheService != null)
					{
						// A cached file plays locally; STREAMING is shown only if the service is
						// currently streaming this same file.
						if (cacheService.isCached(item.uri))
						{
							final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
							int position = getSeekPosition();
							intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
							cacheService.setPosition(item.uri, position);
							showStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
							startPlaybackService(intent);
							return;
						}
						// In stream mode the service plays the uri; PLAYING is shown only if it is
						// already playing this file locally.
						if (player == PlayerType.STREAM)
						{
							final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
							int position = getSeekPosition();
							intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
							cacheService.setPosition(item.uri, position);
							showStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
							startPlaybackService(intent);
							return;
						}
						// Otherwise the file is downloaded: the bar position is stored first so
						// playback can resume there, and failure to start or missing storage is
						// reported by toast.
						if (canDownload(item.uri))
						{
							String url = item.uri;
							if (url != null && url.length() > 0)
							{
								if (StorageUtils.isStorageAvailable())
								{
									cacheService.setPosition(item.uri, getSeekPosition());
									if (!cacheService.download(url, true))
									{
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
									return;
								}
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}


	private void loadTrack(int trackIndex)
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				// trackIndex is set before the views are filled, so getCurrentFileUrl and the
				// other helpers below refer to the new track.
				this.trackIndex = trackIndex;
				final String title = item.title;
				final String description = item.description;
				String date = "";
				if (item.date != null && item.date.length() > 0)
				{
					// A parseable date is shown as a relative span with abbreviated units; an
					// unparseable one is shown as the raw string.
					final Date dateValue = DateParser.parse(item.date);
					final Date currentDate = new Date();
					if (dateValue != null)
					{
						date = DateUtils.getRelativeTimeSpanString(dateValue.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					}
					else
					{
						date = item.date;
					}
				}
				
				TextView text = (TextView)findViewById(R.id.title_text);
				if (text != null)
				{
					text.setText(title);
				}
				
				text = (TextView)findViewById(R.id.track_text);
				final String shortText;
				if (this.trackIndex != -1 && playlist != null)
				{
					int index = this.trackIndex;
					int count = playlist.size();
					// Shown one-based: index 0 in a playlist of 12 passes 1 and 12 to the x_of_y
					// format.
					shortText = getString(R.string.x_of_y, index + 1, count);
					if (text != null)
					{
						text.setText(shortText);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					shortText = "";
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}
				
				text = (TextView)findViewById(R.id.date_text);
				final String longText;
				if (date != null && date.length() > 0)
				{
					longText = date;
					if (text != null)
					{
						text.setText(longText);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					longText = "";
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}

				text = (TextView)findViewById(R.id.description_text);
				if (text != null)
				{
					// A null description shows the no-description text.
					text.setText(description == null ? getString(R.string.no_description) : description);
				}
				
				final TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				final View artistLine = findViewById(R.id.artist_line);
				text = (TextView)findViewById(R.id.artist_text);

				String artist = "";
				if (artist.length() > 0)
				{
					if (artistHeading != null) {  artistHeading.setVisibility(View.VISIBLE);  }
					if (artistLine != null) {  artistLine.setVisibility(View.VISIBLE);  }
					if (text != null)
					{
						text.setText(artist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null) {  artistHeading.setVisibility(View.GONE);  }
					if (artistLine != null) {  artistLine.setVisibility(View.GONE);  }
					if (text != null) {  text.setVisibility(View.GONE);  }
				}
				
				refreshCacheStatus(item.uri);
				// The download bar stays visible only while this track is downloading.
				if (getCacheStatus(item.uri) != CacheItem.CacheStatus.DOWNLOADING)
				{
					hideDownloadProgress();
				}
				// Duration is in seconds while the bar counts milliseconds. Example: 1800 gives a
				// bar max of 1,800,000.
				if (item.duration > 0)
				{
					setTotalTime(FormatUtils.formatDuration(item.duration));
					if (getSeekBar() != null)
					{
						seekBar.setMax(item.duration * 1000);
					}
				}
				// Runs after setMax, since progress is clamped to the max in force when it is set.
				restoreCachedProgress(item.uri);
				
				updateGotoTrackItem();
				updateMenuItems();
				// Last, so the live player state overrides the cache status text set above.
				syncPlaybackState();
				
				getString(R.string.Podcast_1604918531_c29de0a39f_activity_title);
				String activityTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, themeId) + ")";
			}
		}
	}

}
