package com.mivorio.dev468896.app500418;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audio409709 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener
{
	/**
	 * Static, so one helper serves every instance of this screen; isAdEnabled is its only reader
	 * here.
	 */
	static private MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
	static private boolean initialized = true;

	/**
	 * Set by applyColors only when the primary color is not white, and painted onto the
	 * music_controls layout.
	 */
	private int barColor;

	
	/*********** Member Variables **************
	 *                                         *
	 *******************************************/


	private LocalBroadcastManager broadcastManager;
	/**
	 * Both receivers are created and registered in onStart when null, then unregistered and set
	 * back to null in onStop, so each start registers exactly one of each.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	

	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; several
	 * handlers compare it with the no_track string to decide whether to overwrite the title, and
	 * it survives rotation through the StatusText key.
	 */
	private String statusText;
	/**
	 * Passed to ActivityUtils.getActivityTitle when a share has no track text to fall back on.
	 */
	int currentIndex = -1;

	/**
	 * A new task is started every time the cache service connects; onStop cancels it and clears
	 * the field.
	 */
	private CacheSyncTask syncTask;

	/**
	 * Inflated when dialog 2 is created, filled in onPrepareDialog and read for its scroll offset
	 * in onSaveInstanceState.
	 */
	private View trackInfoView;

	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	private CacheSnapshot playlistLoadTask;

	// Pending permission request and the list position it applies to
	private int pendingRequestCode = -1;
	/**
	 * Both fields are set together by the two request methods and reset together to -1 after every
	 * grant, denial, cancel or negative button, so -1 means nothing is waiting for a permission
	 * answer.
	 */
	private int pendingRingtoneType = -1;

	private SetRingtoneReceiver ringtoneReceiver;

	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created lazily by showToast and reused for every later message rather than making a new
	 * Toast each time.
	 */
	private Toast toast = null;

	/**
	 * Contents of the track-info dialog (id 2): showTrackInfo fills them, onPrepareDialog copies
	 * them into the view, and onSaveInstanceState/onCreate carry them across recreation.
	 */
	int trackInfoScrollY;
    String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
    /**
     * Track whose info is being fetched; context group 6 sets it before showing dialog 3, and a
     * non-null value restored from GettingTrackInfo makes onCreate treat the fetch as restarted.
     */
    AudioItem pendingTrackItem;
    /**
     * Running info fetch; cancelled when the progress dialog is cancelled or the activity is
     * destroyed, and cleared by showTrackInfo when it finishes.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose status download came back null or empty; TrackInfoCallback
     * writes it and isNewHtml reads it so that uri is not fetched again.
     */
    volatile String lastBadHtml;

    /**
     * Default tints until applyThemeColors replaces them; activeColor colors the controls and an
     * enabled shuffle/repeat icon, inactiveColor a disabled one.
     */
    private int activeColor = 0xdfffffff;
	private int inactiveColor = 0xdfffffff;

    /**
     * Pointer to the bound player service, taken from the WeakBinder in onServiceConnected; every
     * use is guarded by a null check because the weak reference may yield null.
     */
    private AudioService audioService;
	private boolean serviceBound = false;
	/**
	 * True from the moment bindService is called until onStop, so onStart and playTrack do not
	 * bind a second time while a connection is still pending.
	 */
	private boolean serviceBinding = false;

	/**
	 * Feature switches consulted when the context and options menus are built and when their items
	 * are handled; nothing in this class assigns them after initialization.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;


	private boolean autoPlayPending;

    /***** Playlist playlistLoader members ******/

	private boolean retainingInstance;
	/**
	 * Refresh action item from the options menu, null until onCreateOptionsMenu runs or when the
	 * menu has no refresh item.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records that a refresh spinner was requested before refreshMenuItem existed;
	 * onCreateOptionsMenu replays it, and it is saved as StartProgressWhenActionReady.
	 */
	private boolean refreshProgressActive;
	/**
	 * Whether the options menu keeps its refresh item; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the playlist is built by the PlaylistManager rather than directly; it decides the
	 * load/expand path in onCreate and onRestart and whether onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * True while the track-info dialog is open; the dialog buttons clear it and onPrepareDialog
	 * only fills the view when it is set.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;

	/*************** Activity UI *************/

	private SeekBar seekBar;
	private boolean blinkVisible = false;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/*********** UI Updaters **************
	 *                                         *
	 *******************************************/

	private final Handler uiHandler = new Handler();
	/**
	 * Each tick toggles the current-time label between visible and invisible, giving the
	 * paused-time blink; stopTimeBlink stops it and forces the label visible again.
	 */
	private BlinkTimer timeBlinker = new BlinkTimer(new Runnable()
	{
		@Override
		public final void run()
		{
			if(currentTimeView != null)
			{
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	private int displayRotation = -1;

	/**
	 * Reposts itself every 1000 ms only while the service reports playing, so pausing or stopping
	 * ends the loop without an explicit cancel; a position of -1 shows 0:00.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public final void run()
		{
			if(audioService != null)
			{
				if(seekBar != null)
				{
					final int position = audioService.getPosition();
					if(position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(formatMilliseconds(position));
					}
					else
					{
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					if(audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};
	
	/**
	 * True when the service holds the same playlist as this screen, as judged by isSamePlaylist,
	 * whatever the playback state; a stopped service holding this list still counts.
	 */
	private boolean isCurrentPlaylistPlaying()
	{
		if(audioService == null || playlist == null || !playlist.isSamePlaylist(audioService.getPlaylist()))
		{
			return false;
		}
		return true;
	}

	/**
	 * A missing TelephonyManager is treated as having telephony; only PHONE_TYPE_NONE reports
	 * false. This hides the ringtone menu item and blocks ringtone setting on such devices.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
		{
			return true;
		}

		return false;
	}

	/**
	 * setAsMedia checks this before anything else, since the ringtone service is given files to
	 * set.
	 */
	private static boolean isExternalStorageMounted()
	{
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return true;
		}

		return false;
	}

	/**
	 * Formats a millisecond position for the time labels; the 0:00 used for unknown positions
	 * elsewhere is written literally rather than formatted.
	 */
	private static String formatMilliseconds(int milliseconds)
	{
		return FormatUtils.formatMilliseconds(milliseconds);
	}

	/**
	 * If the menu item does not exist yet, only the flag is set so onCreateOptionsMenu can expand
	 * it later; once expanded the flag is cleared so the replay happens once.
	 */
	private void startRefreshProgress()
	{
		if(refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			refreshProgressActive = false;
		}
		else
		{
			refreshProgressActive = true;
		}
	}

	/**
	 * Collapses the refresh action if present and always clears the pending flag, so a spinner
	 * requested before the menu existed is also forgotten.
	 */
	private void stopRefreshProgress()
	{
		if(refreshMenuItem != null)
		{
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshProgressActive = false;
	}

	/**
	 * Rebuilds the control bar from the service. When this screen's playlist is the service's, the
	 * seek bar is enabled, sized to the duration and set to the position, and the progress loop
	 * starts if playing; otherwise everything resets to no_track and 0:00 and the list is redrawn.
	 * Called on start, on bind, on play and on Playing broadcasts.
	 */
	private void updateControls()
	{
		// Looked up again on each call because onStop clears seekBar.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isCurrentPlaylistPlaying())
			{
				seekBar.setEnabled(true);
				if (audioService.isPrepared())
				{
					seekBar.setMax(audioService.getDuration());

					// The title is only overwritten when the view is missing, nothing was shown
					// yet or no_track is shown, so an error message set by the receiver survives a
					// refresh.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
					{
						setTrackTitle(audioService.getNowPlayingText());
					}

					final String positionStr;
					int currentPosition = audioService.getPosition();
					// -1 from the service means no position is known; the bar goes to 0 and the
					// label to 0:00. The same rule applies to the duration below, so a stream of
					// unknown length shows 0:00 total.
					if(currentPosition != -1)
					{
						seekBar.setProgress(currentPosition);
						positionStr = FormatUtils.formatMilliseconds(currentPosition);
					}
					else
					{
						seekBar.setProgress(0);
						positionStr = "0:00";
					}
					setCurrentTimeText(positionStr);

					final String durationStr;
					int trackDuration = audioService.getDuration();
					if(trackDuration != -1)
					{
						durationStr = FormatUtils.formatMilliseconds(trackDuration);
					}
					else
					{
						durationStr = "0:00";
					}
					setTotalTimeText(durationStr);

					if(audioService.isPlaying())
					{
						// Start updater
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A fresh listener is attached on each call; it reacts only to user drags, seeking
				// the service when this playlist is playing and always updating the label to the
				// dragged value.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{

					@Override
					public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						if (fromUser && audioService != null)
						{
							// Update UI to match
							if(isCurrentPlaylistPlaying())
							{
								audioService.seekTo(progress);
							}
							setCurrentTimeText(formatMilliseconds(progress));
						}
					}

					@Override
					public final void onStartTrackingTouch(SeekBar seekBar)
					{

					}

					@Override
					public final void onStopTrackingTouch(SeekBar seekBar)
					{

					}
				});

				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				// Service absent or on another playlist: the bar is disabled and reset, and the
				// list redrawn so rows drop any playing marker.
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopTimeBlink();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * The intent carries only the file name, so the Playlist itself is placed in the manager's
	 * static slot first; startService must come after setCurrentPlaylist.
	 */
	private void savePlaylist()
	{
		String filename = "Audio409709_playlist.json";

		Intent svcTask = new Intent("com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.action.SAVE", null, this, com.mivorio.dev468896.app500418.Audio409709_PlaylistManager.class);
		svcTask.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);

		com.mivorio.dev468896.app500418.Audio409709_PlaylistManager.setCurrentPlaylist(playlist);

		startService(svcTask);
	}

	/**
	 * Forcing VISIBLE after stopping matters because the blinker may have stopped on its invisible
	 * phase.
	 */
	private void stopTimeBlink()
	{
		if(timeBlinker == null || currentTimeView == null)
		{
			return;
		}
		timeBlinker.stop();
		currentTimeView.setVisibility(View.VISIBLE);
	}

	/*********** ServiceConnection **************
	 *                                         *
	 *******************************************/

	private ServiceConnection playerConnection = new ServiceConnection() 
	{

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) 
		{
			// The binder wraps only a weak reference, which may already be cleared, so
			// audioService can be null here and the code below checks it each time.
			audioService = (AudioService)((WeakBinder)service).reference.get();
			
			serviceBound = true;

			// Update the display with latest service state
			updateControls();

			// Show blink if paused
			if(audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused)
			{
				if(timeBlinker != null)
				{
					timeBlinker.start();
				}
			}

			// Reconciles playlists on bind: an empty service gets this playlist; a service already
			// holding the same list supplies its copy, which carries its current index and state,
			// to the screen and adapter; a service on a different list is left alone.
			if(playlist != null && audioService != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if(servicePlaylist == null || servicePlaylist.size() == 0)
				{
					// Must supply playlist
					audioService.setPlaylist(playlist);
					audioService.playerType = 0;
					audioService.setAutoPlay(false);
				}
				else
				{
					if(playlist.isSamePlaylist(servicePlaylist))
					{
						// Use latest playlist
						playlist = servicePlaylist;
						audioService.playerType = 0;
						audioService.setAutoPlay(false);

						PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}

				// An autoplay request from the launching intent is played once and then reset to
				// -1, so a later rebind does not start it again.
				if(autoPlayTrack >= 0)
				{
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if(autoPlayPending)
				{
					playTrack(0);
					autoPlayPending = false;
				}
			}

			// Refreshed after binding because the service may now change what getShuffleMode and
			// getRepeatMode return.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		// Only the flag is cleared; audioService keeps its last value until onDestroy.
		@Override
		public final void onServiceDisconnected(ComponentName name) 
		{
			serviceBound = false;
		}
	};

	/**
	 * False for a null cache, a null or empty name, or a path that does not exist on disk.
	 */
	private boolean isCachedFileAvailable(AudioCacheService cache, String fileName)
	{
		return cache != null && fileName != null && fileName.length() > 0
				&& new File(cache.getFilePath(fileName)).exists();
	}

	/**
	 * Reconciles the cache database with the playlist on a background thread. It returns Boolean
	 * true if any row's state changed, so onPostExecute can redraw. activity is this screen, whose
	 * fields are read from the background thread. Cancellation is checked between items.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		/**
		 * Outer activity reference; its fields are read from the background thread and may change
		 * while the loop runs.
		 */
		Audio409709 activity = Audio409709.this;

		@Override
		protected final Object doInBackground(Object[] params)
		{
			final AudioCacheService cache = activity.audioCacheService;
			if(activity.playlist == null || cache == null)
			{
				// Nothing to reconcile without both a playlist and a bound cache; Boolean false
				// tells onPostExecute not to redraw.
				return false;
			}

			// Are we caching/deleting files from cache?
			boolean cachingEnabled = StorageUtils.isCacheAllowed();
			boolean streamEnabled = StorageUtils.isStreamAllowed();

			boolean retval = false;

			final AudioService audioService = activity.audioService;
			if(audioService != null)
			{
				boolean playlistPlaying = activity.playlist.isSamePlaylist(audioService.getPlaylist());
				// When another playlist is playing, AudioItem.empty() stands in for the current
				// track rather than null, so isSameAs below always has an argument.
				AudioItem currentTrack = playlistPlaying ? audioService.getCurrentItem() : AudioItem.empty();
				int count = activity.playlist.size();
				// Go through the playlist
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = activity.playlist.getItem(i);
					if(item == null)
					{
						continue;
					}

					String uri = item.uri;
					// Are we playing the current track?
					boolean currentTrackActive = item.isSameAs(currentTrack);

					// Get the current state in the cache database
					CacheItem cacheItem;
					if (cache.contains(uri))
					{
						// Two kinds of stored state are checked: the downloaded flag and a
						// DOWNLOADED status. For example, a row with downloaded true whose file
						// was removed externally gets its flag cleared and retval set.
						cacheItem = cache.getCacheItem(uri);

						// Sync pinned or stored files
						if(cacheItem.downloaded)
						{
							// Is this item locally available?
							if(!(cachingEnabled && activity.isCachedFileAvailable(cache, cacheItem.fileName)))
							{
								// Un-pin
								cache.setDownloaded(uri, false);
								// Flag cleared either because caching is off or the file is gone;
								// either way the row must redraw.
								retval = true;
							}
						}
						else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
						{
							// Is this item locally available?
							if(cachingEnabled && activity.isCachedFileAvailable(cache, cacheItem.fileName))
							{
								// A DOWNLOADED status with the file still present is promoted to
								// the downloaded flag; without the file the status falls back to
								// NONE. Both paths change the row.
								cache.setDownloaded(uri, true);
							}
							else
							{
								cache.setStatus(uri, CacheItem.CacheStatus.NONE);
							}

							// Changed
							retval = true;
						}

						// Queued items
						CacheItem.CacheStatus status = cacheItem.status;
						// Queued downloads are re-issued only when streaming is allowed and the
						// item is a non-live downloadable; otherwise they stay queued.
						if (streamEnabled && status == CacheItem.CacheStatus.QUEUED)
						{
							if (item.isDownloadable() && !item.type.isLiveStream())
							{
								// Download anything that is in the proper cache state to be downloaded
								cache.download(item.uri, false);
							}
						}
						else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
						{
							// If currently playing, leave this as it is, otherwise reset to STOPPED
							if (!playlistPlaying || !currentTrackActive)
							{
								// A row left marked PLAYING or STREAMING but not the service's
								// current track, or belonging to a list the service is not
								// playing, is reset to STOPPED.
								cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);

								// Changed
								retval = true;
							}
						}
					}

					// After the file checks, the current track's status is set from the live
					// player state, which wins over any status written above for that row.
					if(playlistPlaying)
					{
						// If this item isn't the current track, we are done
						if(!currentTrackActive)
						{
							continue;
						}

						// If player is active
						if (audioService.isPlaying())
						{
							// A playing track is STREAMING or PLAYING depending on the service's
							// source; a paused one becomes PAUSED; a stopped player changes
							// nothing here.
							if (audioService.isStreaming())
							{
								cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
							}
							else
							{
								// Update to reflect player state
								cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
							}

							// Changed
							retval = true;
						}

						// Or player exists but is paused
						else if (audioService.isPaused())
						{
							// Update to reflect player state
							cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);

							// Changed
							retval = true;
						}
					}
				}
			}
			else
			{
				// No player bound: only the file-existence checks run, and play statuses are left
				// as stored.
				int count = activity.playlist.size();
				// Go through the list and fix any items whose files were deleted externally
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = activity.playlist.getItem(i);
					if(item == null)
					{
						continue;
					}

					String uri = item.uri;

					// Get the current state in the cache database
					CacheItem cacheItem;
					if (cache.contains(uri))
					{
						cacheItem = cache.getCacheItem(uri);

						// Sync pinned or stored files
						if(cacheItem.downloaded)
						{
							// Is this item locally available?
							if(!(cachingEnabled && activity.isCachedFileAvailable(cache, cacheItem.fileName)))
							{
								// Un-pin
								cache.setDownloaded(uri, false);
								retval = true;
							}
						}
						else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
						{
							// Is this item locally available?
							if(cachingEnabled && activity.isCachedFileAvailable(cache, cacheItem.fileName))
							{
								cache.setDownloaded(uri, true);
							}
							else
							{
								cache.setStatus(uri, CacheItem.CacheStatus.NONE);
							}

							// Changed
							retval = true;
						}
					}
				}
			}

			return retval;
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			// The background result is always a Boolean, false on early exit, so the cast holds.
			boolean changed = ((Boolean)result).booleanValue();

			// A cancelled task does not touch the adapter, since onStop may already have run.
			if(!isCancelled() && changed && activity.recyclerView != null)
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder)
		{
			// Same weak-reference unwrapping as the player connection.
			audioCacheService = (AudioCacheService)((WeakBinder)binder).reference.get();
			cacheBound = true;
			// mergeAndDelete and setCurrentFile run before the sync task starts, so the task sees
			// the store these two calls leave selected.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Audio409709_cache.dat");
			syncTask = new CacheSyncTask();
			syncTask.execute();
		};

		@Override
		public final void onServiceDisconnected(ComponentName className)
		{
			// playlistLoadTask is cleared here; audioCacheService itself is only cleared in
			// onStop.
			cacheBound = false;
			playlistLoadTask = null;
		};
	};

	/*********** Shuffle and Repeat **************
	 *                                         *
	 *******************************************/

	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
	{
		// Tints the shuffle icon: activeColor for SHUFFLE, inactiveColor otherwise. The SHUFFLE
		// case keeps whatever drawable is already set.
		ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
		if(button != null)
		{
			int color;
			switch(shuffleMode)
			{
				case SEQUENTIAL:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = inactiveColor;
					break;
				case SHUFFLE:
					color = activeColor;
					break;
				default:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
	{
		ImageView button = (ImageView)findViewById(R.id.indicator_repeat);
		if(button != null)
		{
			int color;
			switch(repeatMode)
			{
				case OFF:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = inactiveColor;
					break;
				case ONE_TRACK:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = activeColor;
					break;
				case ALL_TRACKS:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					// The final setColorFilter after the switch runs after this one, so the shown
					// tint for ALL_TRACKS is activeColor.
					button.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					color = activeColor;
					break;
				default:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			// Only ONE_TRACK switches to the repeat-one drawable; OFF and ALL_TRACKS share the
			// plain repeat icon and differ only by tint.
			button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String str)
	{
		if(playlist != null)
		{
			// The screen's playlist is shuffled in place when SHUFFLE is chosen; choosing
			// SEQUENTIAL only changes the mode field here.
			playlist.shuffleMode = shuffleMode;
			if(shuffleMode == Playlist.ShuffleMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		// Update service's playlist
		Playlist servicePlaylist;
		if(audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		else
		{
			servicePlaylist = null;
		}
		if(servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = shuffleMode;
			// The service playlist is reshuffled only when its order differs from this playlist's.
			// If both refer to the same object, hasSameOrder holds and the list is shuffled once,
			// not twice.
			if(shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist)))
			{
				servicePlaylist.shuffle();
			}
		}

		// Update UI
		updateShuffleIndicator(shuffleMode);

		SharedPreferences prefs = getPrefs();
		if(prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if(edit != null)
			{
				// Stored by enum name under PLAYLIST_MODE, which readSavedShuffleMode parses back
				// with valueOf; renaming a constant would break stored values.
				edit.putString("PLAYLIST_MODE", shuffleMode.name());
				edit.commit();
			}
		}

		// Notify user
		if(str != null && str.length() > 0)
		{
			showToast(str);
		}
	}

	private void setRepeatMode(Playlist.RepeatMode repeatMode, String str)
	{
		// Pushed to the service, the local playlist and preferences under REPEAT_MODE, in that
		// order; a null or empty str suppresses the toast, which the options menu relies on.
		if(audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}

		if(playlist != null)
		{
			playlist.repeatMode = repeatMode;
		}

		// Update UI
		updateRepeatIndicator(repeatMode);

		SharedPreferences prefs = getPrefs();
		if(prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if(edit != null)
			{
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}

		// Notify user
		if(str != null && str.length() > 0)
		{
			showToast(str);
		}
	}

	private void showToast(String str)
	{
		if(str != null && str.length() > 0)
		{
			// The toast is built with an empty text and the message set afterwards, so the same
			// object can take each later message.
			if(toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null)
			{
				toast.setText(str);
				toast.show();
			}
		}
	}

	/*********** Context Menu **************
	 *                                         *
	 *******************************************/

	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, final int position)
	{
		// Each item uses the row position as its item id and the group id as the action code that
		// onContextItemSelected switches on: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4
		// share. An invalid position leaves the menu empty.
		if(playlist == null || !playlist.isValidIndex(position))
		{
			return;
		}

		final AudioItem audioItem = playlist.getItem(position);
		if(audioItem != null)
		{
			menu.setHeaderTitle(audioItem.title);
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
		}
		else
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// Ringtone setting is offered only on devices hasTelephony accepts.
		if(ringtoneMenuEnabled && hasTelephony())
		{
			menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
		}

		if(notificationMenuEnabled)
		{
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
		}

		if(alarmMenuEnabled)
		{
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
		}

		// Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
		if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
		{
			AudioCacheService.addCacheActions(menu, position, audioItem, audioCacheService, 11, 12, 13, 19);
		}

		if(shareMenuEnabled)
		{
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	private static String getEventName()
	{
		// Always yields audio_event, built from a lowercased constant.
		String eventName = "Audio".toLowerCase() + "_event";
		return eventName;
	}

	/*********** Ads **************
	 *                                         *
	 *******************************************/

	@Override
	protected final boolean isAdEnabled()
	{
		// Asks the shared helper with the literal key none.
		return adHelper.isEnabled(this, "none");
	}

	@Override
	public final void loadAds()
	{
		// The base class loads its ads first; the banner then goes into this screen's content
		// layout.
		super.loadAds();

		final LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, contentAdLayout);
	}

	/*********** Playlist **************
	 *                                         *
	 *******************************************/

    private void loadPlaylist(long maxAge)
	{
		// maxAge is passed as MAX_AGE_MILLISECS; callers use 86400000 (24 hours) or 0. The manager
		// answers with PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR, and PlaylistManagerReceiver
		// expands the playlist on NOT_LOADED.
		String filename = "Audio409709_playlist.json";

		Intent svcTask = new Intent("com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.action.LOAD", null, this, com.mivorio.dev468896.app500418.Audio409709_PlaylistManager.class);
		svcTask.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", filename);
		svcTask.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		startService(svcTask);
	}

	/**
	 * The playlist is built without addTracks and handed over through setCurrentPlaylist before
	 * startService, along with resource ids for the track arrays. Its id equals the one used by
	 * the direct build in onCreate.
	 */
	private void expandPlaylist()
	{
		// The application context is used for the intent so the expansion request does not hold
		// this activity.
		Intent svcTask = new Intent("com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.action.EXPAND", null, getApplicationContext(), com.mivorio.dev468896.app500418.Audio409709_PlaylistManager.class);
		final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		// This id must match the one in onCreate so isSamePlaylist treats the expanded and
		// directly built lists as one playlist.
		builder.id = "Audio409709/playlist_68";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.activityClassName = getClass().getName();
		com.mivorio.dev468896.app500418.Audio409709_PlaylistManager.setCurrentPlaylist(builder.build());
		svcTask.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409709_track_files);
		svcTask.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409709_track_titles);
		svcTask.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409709_track_descriptions);
		svcTask.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409709_track_types);
		svcTask.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409709_playlist.json");
		svcTask.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(svcTask);

		// The spinner runs until PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING arrives; the
		// SAVE_AFTER_EXPANDING extra is why the EXPANDED handler does not call savePlaylist
		// itself.
		startRefreshProgress();
	}

	private final void refreshPlaylistAdapter()
	{
		// Called whenever playlist is replaced; it needs the RecyclerView from onCreate.
		if(recyclerView == null)
		{
			return;
		}

		// Refresh adapter with new playlist
		if(recyclerView.getAdapter() == null)
		{
			// The first call creates the adapter with this activity as context, click and
			// context-menu listener; later calls only swap its playlist.
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409709));
		}
		else
		{
			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if(adapter != null)
			{
				adapter.setPlaylist(playlist);
			}
		}

		// Restore list position
		restoreListPosition();

		// Autoplay if appropriate
		if(playlist != null && audioService != null)
		{
			// Autoplay fires only when it cannot interrupt playback: the service is stopped, or
			// paused on another list. If it is playing anything, the request is dropped, yet
			// autoPlayTrack is still reset.
			if(autoPlayTrack >= 0)
			{
				// Get any existing playlist and compare the two
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean playlistMatch = playlist.isSamePlaylist(servicePlaylist);

				// Autoplay requested
				if(audioService.isStopped() || ((audioService.isPaused() && !playlistMatch)))
				{
					// Example: launched with AutoPlayTrack 2 while the service is stopped, track 2
					// plays and autoPlayTrack returns to -1.
					playTrack(autoPlayTrack);
				}

				autoPlayTrack = -1;
				autoPlayPending = false;
			}
			else if(autoPlayPending)
			{
				// Get any existing playlist and compare the two
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean playlistMatch = playlist.isSamePlaylist(servicePlaylist);

				// It is appropriate to start AutoPlay
				if(audioService.isStopped() || ((audioService.isPaused() && !playlistMatch)))
				{
					playTrack(0);
				}
				autoPlayPending = false;
			}
		}
	}

	private void syncPlaylistWithService(Playlist newPlaylist)
	{
		// Hands newPlaylist to the service while keeping its place. With no service playlist it is
		// set directly. If the service's list differs and is not the same playlist, the method
		// returns without touching the service. Otherwise the service's current track is located
		// in newPlaylist and its state copied over.
		if(audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null)
			{
				Playlist.prepare();
				// Callers assign playlist to newPlaylist first, so this compares the service's
				// list with the new one.
				if(!servicePlaylist.matches(playlist))
				{
					if(!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}

					// Carry over the track the service is on
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if newPlaylist holds the same item
					// there; otherwise the item is searched by identity, then by uri. Example: the
					// service is on index 3 but the reloaded list moved that item to 5, so indexOf
					// returns 5.
					if(index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if(index == -1)
							{
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						}
						else
						{
							index = -1;
						}
					}
					// If the track is not found, index stays -1, fails isValidIndex, and the new
					// list keeps its own current index.
					if(newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.state = audioService.getState();
			}
			// Reached both after reconciliation and when the service had no playlist, so a first
			// load always reaches the service.
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 0;
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		if(playlistExpandable)
		{
			AdLoader.reset();
			// Returning to the screen reruns the load path from the manager's stored status:
			// EXPANDED expands again, SAVED loads with a 24-hour maximum age, and other statuses
			// do nothing.
			PlaylistStatus status = com.mivorio.dev468896.app500418.Audio409709_PlaylistManager.readStatus(this);

			if(status == PlaylistStatus.EXPANDED)
			{
				// Expand playlist in a task
				expandPlaylist();
			}

			// If we have an existing playlist, load it
			else if(status == PlaylistStatus.SAVED)
			{
				// Load playlist from disk in a task
				loadPlaylist(86400000L);
			}
		}
	}
	
	/*********** Receivers **************
	 *                                         *
	 *******************************************/
	
	public class AudioServiceReceiver extends BroadcastReceiver 
	{

	    /**
	     * Ignores every broadcast unless this screen's playlist is the service's, so another
	     * list's playback never changes this control bar.
	     */
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
			final String action = intent.getAction();

			// If playlist isn't active, don't affect the UI
			if (!isCurrentPlaylistPlaying())
			{
				return;
			}

	    	if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
	        {
	    		final String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
	            // valueOf needs the STATE extra to name a PlaybackState constant exactly.
	            switch(AudioService.PlaybackState.valueOf(stateString))
	            {
	 				case Playing:
						// updateControls resets the seek bar range and restarts the progress loop
						// for the new track before the buttons flip to pause.
						updateControls();
	 	    			updatePlayPauseButtons(true);
	 	    			stopTimeBlink();
	 	    			break;

				// Pause leaves the position as it is and starts the blink instead; the progress
				// loop stops on its own because isPlaying turns false.
				case Paused:
					updatePlayPauseButtons(false);

					// Start time blinking
					if (timeBlinker != null)
					{
						timeBlinker.start();
					}
					break;

				// While preparing, the pause button already shows and the bar resets, so a tap
				// during buffering can pause.
				case Preparing:
					if(audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					stopTimeBlink();
					if(seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					break;

	            // The seek bar may have been cleared by onStop, so it is looked up again before
	            // reset.
	            case Stopped:
					if(seekBar == null) {
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if(seekBar != null) {
						seekBar.setProgress(0);
					}
	    			setCurrentTimeText("0:00");
	    			updatePlayPauseButtons(false);
	    			stopTimeBlink();
					// The title is blanked only when it shows something other than no_track,
					// leaving no_track in place.
					if(statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
	            	break;
	                
	            default:
	            	break;
	            }

				// Every state change redraws the list so row indicators follow the player.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
	        }
	    	else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
	        {
	    		// Position jumps set by the service move the bar and label; seekBar is null
	    		// between onStop and the next updateControls.
	    		if(seekBar != null)
	    		{
		    		int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(formatMilliseconds(seekPosition));
	    		}
	        }
			else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
				if(nowPlayingText == null || nowPlayingText.length() == 0)
				{
					// An empty now-playing text shows no_track; a non-empty one is blanked when
					// the service is stopped and the title is not no_track. Example: Stopped with
					// title Song A gives an empty title rather than Song A.
					nowPlayingText = getString(R.string.no_track);
				}
				else if(
					(audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped)
					&& (statusText != null && !statusText.equals(getString(R.string.no_track))))
				{
					nowPlayingText = "";
				}

				setTrackTitle(nowPlayingText);
			}
	    	else if("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
	        {
	        }
	    	else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
	        {
	    		// A player error replaces the track title with its message; updateControls later
	    		// keeps it because the title is not no_track.
	    		String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
    			if(errorMessage != null)
    			{
					setTrackTitle(errorMessage);
    			}
	        }
	    }
	}
	
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			// LOADED and EXPANDED both swap in the manager's playlist; only LOADED saves it again,
			// since expansion was asked to save.
			if("com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Update the service only if it has no playlist or already has this one
				boolean playlistMatch = false;
				// Decided against the old playlist before it is replaced: the service is updated
				// again below only if it had no playlist or held this same one.
				if(audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)))
				{
					playlistMatch = true;
				}

				// Save/restore shuffle, which isn't reloaded
				Playlist.RepeatMode repeatMode = getRepeatMode();
				// Captured before the swap so the modes from preferences or the old playlist carry
				// over to the loaded one.
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// Grab the new playlist
				Playlist tmpPlaylist = com.mivorio.dev468896.app500418.Audio409709_PlaylistManager.getCurrentPlaylist();
				// A null slot leaves the current playlist and UI unchanged.
				if(tmpPlaylist != null)
				{
					playlist = tmpPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// Ordering matters: the service is synced before refreshPlaylistAdapter runs
					// its autoplay check, which compares the service's playlist with this one.
					syncPlaylistWithService(playlist);

					// Update the view adapter
					refreshPlaylistAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					savePlaylist();

					if(playlistMatch)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}

					// Update the display with latest service state
					updateControls();

					// Show blink
					if(audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused)
					{
						// If the service is paused on this list after the reload, the time label
						// starts blinking as it would after a Paused broadcast.
						if(timeBlinker != null)
						{
							timeBlinker.start();
						}
					}
				}
			}
			else if("com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No saved playlist to load, so expansion from the resource arrays starts and
				// shows the refresh spinner.
				expandPlaylist();
			}
			else if("com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Update the service only if it has no playlist or already has this one
				boolean playlistMatch = false;
				if(audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)))
				{
					playlistMatch = true;
				}

				// Save/restore shuffle, which isn't reloaded
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// Grab the new playlist
				Playlist tmpPlaylist = com.mivorio.dev468896.app500418.Audio409709_PlaylistManager.getCurrentPlaylist();
				if(tmpPlaylist != null)
				{
					playlist = tmpPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);

					// Update the view adapter
					refreshPlaylistAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					if(playlistMatch)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 0;
					}
				}

				// The spinner stops even when the slot was empty.
				stopRefreshProgress();
			}
			else if("com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				// no-op
			}
			else if("com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusStr = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if(statusStr != null)
				{
					// valueOf needs STATUS to name a PlaylistStatus constant; only ERROR_EXPANDING
					// has a UI effect, stopping the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					switch(status)
					{
					case ERROR_EXPANDING:
						stopRefreshProgress();
						break;

					default:
						break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Registered in onStart for both actions; neither changes the UI.
			if("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				// no-op
			}
			else if("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action))
			{
				// no-op
			}
		}
	}

	private void applyThemeColors(int parTextColor)
	{
		// White means no text color was supplied: active then comes from the toolbar theme's text
		// color, or keeps the default when the theme attribute is absent.
		if(parTextColor == Color.WHITE)
		{
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if(toolbarTheme != 0)
			{
				activeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
			}
		}
		else
		{
			activeColor = parTextColor;
		}

		// Set inactive to partially active color
		inactiveColor = activeColor;
		// Inactive starts equal to active and becomes the theme's secondary color when a toolbar
		// theme exists, giving the disabled-icon contrast.
		int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if(toolbarTheme != 0)
		{
			inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), activeColor);
		}

		ImageView imageView = (ImageView)findViewById(R.id.play);
		if(imageView != null)
		{
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(R.id.pause);
		if(imageView != null)
		{
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView)findViewById(R.id.track_title);
		if(textView != null)
		{
			textView.setTextColor(activeColor);
		}
		textView = (TextView)findViewById(R.id.time_current);
		if(textView != null)
		{
			textView.setTextColor(activeColor);
		}

		// Colorize other header icons
		imageView = (ImageView)findViewById(R.id.prev);
		if(imageView != null)
		{
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(R.id.next);
		if(imageView != null)
		{
			imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		// Shuffle and repeat start inactive; updateShuffleIndicator and updateRepeatIndicator
		// switch them to activeColor once a mode is known.
		imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if(imageView != null)
		{
			imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if(imageView != null)
		{
			imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		textView = (TextView)findViewById(R.id.time_total);
		if(textView != null)
		{
			textView.setTextColor(activeColor);
		}
	}

	@Override
	protected final void applyColors(int parPrimaryColor, int parTextColor)
	{
		// If we have a bar color, use it
		if(parPrimaryColor != Color.WHITE)
		{
			// A white primary leaves the controls background untouched; the text color is applied
			// in either case.
			barColor = parPrimaryColor;
			LinearLayout musicControlsLayout = (LinearLayout)findViewById(R.id.music_controls);
			if(musicControlsLayout != null)
			{
				musicControlsLayout.setBackgroundColor(barColor);
			}
		}

		applyThemeColors(parTextColor);
	}

	private void setTrackTitle(String text)
	{
		// The text is recorded before the view lookup so the no_track comparisons elsewhere see it
		// even when no view is found.
		statusText = text;
		if(trackTitleView == null)
		{
			// Resolved lazily because playTrack and onStop clear trackTitleView.
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	private void setCurrentTimeText(String text)
	{
		if(currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if(currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}

	private void setTotalTimeText(String text)
	{
		if(totalTimeView == null)
		{
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if(totalTimeView != null)
		{
			totalTimeView.setText(text);
		}
	}

	/**
	 * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh start; -1
	 * means no autoplay.
	 */
	private int autoPlayTrack = -1;

	private void playTrack(int trackIndex)
	{
		// The current index is set even when the item lookup fails.
		if(playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}

		// Start playing the selected track
		AudioItem item = null;
		// The item is taken from the adapter, so nothing plays before refreshPlaylistAdapter has
		// installed one.
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if(adapter != null)
		{
			item = adapter.getItem(trackIndex);
		}
		if(item != null && audioService != null)
		{
			// The service always receives this playlist before the play command, so TRACK_INDEX
			// refers to this list. Example: tapping row 4 sets index 4 here and sends TRACK_INDEX
			// 4.
			audioService.setPlaylist(playlist);
			audioService.playerType = 0;
			audioService.setAutoPlay(false);
			// Sent with startService as well as bound, so playback can continue after onStop
			// unbinds.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			startService(intent);

			// Cleared so the next setTrackTitle looks the view up again.
			trackTitleView = null;
			// Binding here covers a play before onStart's bind completes; once bound, the controls
			// refresh directly.
			if (!serviceBound)
			{
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateControls();
			}
		}
	}

	private void setAsMedia(int position, int ringtoneType)
	{
		// Checks run in order: storage mounted, playlist present, valid item, not a live stream,
		// telephony for ringtones; the first failure shows its toast and nothing is sent.
		if (isExternalStorageMounted())
		{
			if (playlist != null)
			{
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(position))
				{
					selectedItem = playlist.getItem(position);
				}
				if (selectedItem != null)
				{
					if (selectedItem.type.isLiveStream())
					{
						String toastText = getString(R.string.unable_to_set_live_stream, getMediaTypeLabel(ringtoneType));
						Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// Set ringtone
						Intent intent = new Intent(this, SetRingtoneService.class);
						// SetRingtoneService gets the item, the playlist's folder and the
						// RingtoneManager type; its result broadcasts reach SetRingtoneReceiver.
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String text = getString(R.string.unable_to_set_no_external_storage, getMediaTypeLabel(ringtoneType));
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
	}

	private void requestRingtonePermission(final int requestCode, final int position)
	{
		// requestCode is 1, 2 or 3 for ringtone, notification or alarm, matching the context-menu
		// groups, and doubles as the permission request code that onRequestPermissionsResult
		// switches on.
		int thisFileRequest = requestCode;
		pendingRequestCode = thisFileRequest;
		pendingRingtoneType = position;
		// Without storage permission the request is deferred to the system prompt, possibly after
		// a rationale dialog; with it, the sound is set immediately and the pending state cleared.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// The rationale dialog uses one listener for both buttons: positive continues to
				// the system prompt with the stored code, negative or any other button clears the
				// pending request.
				Audio409709.this.showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_NEGATIVE:
							pendingRequestCode = -1;
							pendingRingtoneType = -1;
							break;
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Audio409709.this, new String[]
									{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
							break;
						default:
							pendingRequestCode = -1;
							pendingRingtoneType = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener()
						{

							@Override
							public final void onCancel(DialogInterface dialog)
							{
								pendingRequestCode = -1;
								pendingRingtoneType = -1;
							}
						});
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]
						{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
			}
		}
		else
		{
			// Permission already granted, write the file
			int ringtone;
			// Unknown codes fall through without action, but the pending state is still cleared
			// below.
			switch (requestCode)
			{
			case 1:
				ringtone = RingtoneManager.TYPE_RINGTONE;
				setAsMedia(position, ringtone);
				break;
			case 2:
				ringtone = RingtoneManager.TYPE_NOTIFICATION;
				setAsMedia(position, ringtone);
				break;
			case 3:
				ringtone = RingtoneManager.TYPE_ALARM;
				setAsMedia(position, ringtone);
				break;
			default:
				break;
			}

			pendingRequestCode = -1;
			pendingRingtoneType = -1;
		}
	}

	private void requestWriteSettingsPermission(final int requestCode, final int position)
	{
		// Stored first so onActivityResult can resume the same request after the settings screen
		// returns.
		int thisFileRequest = requestCode;
		pendingRequestCode = thisFileRequest;
		pendingRingtoneType = position;

		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case DialogInterface.BUTTON_NEGATIVE:
					pendingRequestCode = -1;
					pendingRingtoneType = -1;
					break;
				case DialogInterface.BUTTON_POSITIVE:
					// Opens the system write-settings screen for the package named in the uri;
					// result code 50 is matched in onActivityResult.
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
					startActivityForResult(intent, 50);
					break;
				default:
					pendingRequestCode = -1;
					pendingRingtoneType = -1;
					break;
				}
			}
		}, new DialogInterface.OnCancelListener()
				{

					@Override
					public final void onCancel(DialogInterface dialog)
					{
						pendingRequestCode = -1;
						pendingRingtoneType = -1;
					}
				});
	}

	private boolean canWriteSettings()
	{
		// Before Android M the write-settings permission needs no runtime grant, so true is
		// returned.
		boolean retval = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			retval = Settings.System.canWrite(this);
		}

		return retval;
	}

	private String getMediaTypeLabel(int type)
	{
		String label;
		// Only the three RingtoneManager types used in this class are accepted; anything else
		// throws IllegalArgumentException.
		switch (type)
		{
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	private String buildNowPlayingText(AudioItem audioItem)
	{
		// Builds share text from the title and whichever of album, artist and year are non-empty.
		// Example: title Song, empty album, artist Band, year 1999 gives Song (Band, 1999). A
		// shareable item appends its uri after a space; with no title the uri alone is used.
		String text = "";
		if(audioItem != null)
		{
			String title = audioItem.title;
			if(title != null && title.length() > 0)
			{
				String album = audioItem.album;
				String artist = audioItem.artist;
				String year = audioItem.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if(hasAlbum || hasArtist || hasYear)
				{
					String details = title + " (";

					// Album, artist and year appear in that fixed order, separated by commas.
					if(hasAlbum)
					{
						details += album;
						if(hasArtist)
						{
							details += ", " + artist;
						}
						if(hasYear)
						{
							details += ", " + year;
						}
					}
					else if(hasArtist)
					{
						details += artist;
						if(hasYear)
						{
							details += ", " + year;
						}
					}
					else if(hasYear)
					{
						details += year;
					}

					title = details + ")";
				}

				if(audioItem.shouldShareUrl())
				{
					text = (title.length() > 0 ? title + " " : title) + audioItem.uri;
				}
				else
				{
					text = title;
				}
			}
			else
			{
				String uri = audioItem.uri;
				if(uri != null && uri.length() > 0)
				{
					text = audioItem.uri;
				}
			}
		}
		// Whatever text was built is formatted into the listening_to string.
		return getString(R.string.listening_to, text);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// onCreateItemContextMenu puts the row position in the item id and the action in the group
		// id; -1 marks an item without a row.
		int pos = item.getItemId();
		if (pos != -1)
		{
			// Handled groups return true; unknown groups and a -1 position go to the superclass.
			int groupId = item.getGroupId();
			switch (groupId)
			{
				case 1:
				{
					if (ringtoneMenuEnabled)
					{
						// Write-settings access is checked before storage permission; without it
						// the user is sent to the settings screen first and the request resumes
						// from onActivityResult.
						if (canWriteSettings())
						{
							requestRingtonePermission(1, pos);
						}
						else
						{
							requestWriteSettingsPermission(1, pos);
						}
					}
				}
				break;
				case 2:
				{
					if (notificationMenuEnabled)
					{
						if (canWriteSettings())
						{
							requestRingtonePermission(2, pos);
						}
						else
						{
							requestWriteSettingsPermission(2, pos);
						}
					}
				}
				break;
				case 3:
				{
					if (alarmMenuEnabled)
					{
						if (canWriteSettings())
						{
							requestRingtonePermission(3, pos);
						}
						else
						{
							requestWriteSettingsPermission(3, pos);
						}
					}
				}
				break;
				case 4:
				{
					if (shareMenuEnabled)
					{
						Intent intent = null;

						// Get the playlist item referenced
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(pos);
							if (audioItem != null)
							{
								// Share text for a row comes from its item, not from the player's
								// now-playing text.
								String title = buildNowPlayingText(audioItem);
								if (title.length() == 0)
								{
									// Fallback share text names the screen title when the built
									// text is empty.
									title = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, title);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null)
						{
							startActivity(intent);
						}
					}
				}
				break;
				case 6:
				{
					if(playlist != null)
					{
						final AudioItem audioItem = playlist.getItem(pos);
						if(audioItem != null)
						{
							// The item is stored before showDialog(3), because onPrepareDialog
							// reads pendingTrackItem to choose and start the fetch.
							pendingTrackItem = audioItem;

							// Fire off the task, show status, display result
							showDialog(3);
						}
					}
				}
				break;

				case 11:
				{
					// Download then autoplay: live streams and non-downloadable items are skipped,
					// as in the menu builder.
					if(playlist == null)
					{
						break;
					}

					final AudioItem audioItem = playlist.getItem(pos);
					if(audioItem == null || !audioItem.isDownloadable() || audioItem.type.isLiveStream())
					{
						break;
					}

					Intent serviceTask = null;

					// Fresh request codes keep each PendingIntent distinct; PendingIntent matching
					// ignores extras, so reusing a code could merge requests for different tracks.
					int cacheTaskId = RequestCodes.next();
					Playlist tmpPlaylist = playlist;

					// The play intent carries the track index, player type, playlist id and
					// manager prefix, so the service can reload and play the right list once the
					// download finishes.
					Intent tmpIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
					tmpIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", pos);
					tmpIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

					// If we have a playlist, pass best identifiers so we can reload it
					if(tmpPlaylist != null)
					{
						tmpIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", tmpPlaylist.id);
					}
					tmpIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", com.mivorio.dev468896.app500418.Audio409709_PlaylistManager.getActionPrefix());

					// Pass extras to assist with queued plays
					final String title = audioItem.title;
					if (title != null && !title.isEmpty())
					{
						tmpIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
					}

					// Put a PendingIntent to reload the playlist in the intent
					Intent playlistLoadIntent = com.mivorio.dev468896.app500418.Audio409709_PlaylistManager.createLoadIntent(Audio409709.this, "Audio409709_playlist.json");
					// A second PendingIntent asks the playlist manager to load the saved playlist
					// file, in case the service needs the list again.
					tmpIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));

					// Finally put the service call in a pending intent
					PendingIntent pendingIntent = PendingIntent.getService(this, cacheTaskId, tmpIntent, 0);

					if (pendingIntent != null)
					{
						// With the cache bound the download is requested directly with autoplay;
						// otherwise the cache service is started with the same request in DOWNLOAD
						// extras.
						if (audioCacheService != null)
						{
							audioCacheService.download(audioItem.uri, false, true, pendingIntent);
						}
						else
						{
							// Start the cache service, setting the autoplay PendingIntent
							serviceTask = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							serviceTask.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
							serviceTask.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							serviceTask.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						break;
					}

					if(serviceTask != null)
					{
						startService(serviceTask);
					}

					getEventName();
					getString(R.string.Audio409709_activity_title);
				}
				break;

				case 12:
				{
					if(playlist == null)
					{
						break;
					}

					final AudioItem audioItem = playlist.getItem(pos);
					if(audioItem == null || !audioItem.isDownloadable() || audioItem.type.isLiveStream())
					{
						break;
					}

					Intent serviceTask = null;

					// Plain download without autoplay: started through an intent when the cache is
					// not bound, or requested directly when it is.
					if(audioCacheService == null)
					{
						// Start the cache service
						serviceTask = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						serviceTask.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
						serviceTask.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					}
					else
					{
						// Service is running, just ask to download
						audioCacheService.download(audioItem.uri, false);
					}

					if(serviceTask != null)
					{
						startService(serviceTask);
					}
				}
				break;

				case 13:
				{
					// Cancelling needs a bound cache; without one the action is dropped.
					if(playlist == null || audioCacheService == null)
					{
						break;
					}

					final AudioItem audioItem = playlist.getItem(pos);
					if(audioItem == null)
					{
						break;
					}

					audioCacheService.cancelDownload(audioItem.uri);
				}
				break;

				case 14:
				case 15:
				{
					// Both groups simply play the row.
					playTrack(pos);

					getEventName();
					getString(R.string.Audio409709_activity_title);
				}
				break;

				case 16:
				{
					// Pause and stop apply only when the row is the current track of the playlist
					// the service is playing.
					if(audioService == null || playlist == null || !playlist.isSamePlaylist(audioService.getPlaylist()) || !playlist.isCurrentIndex(pos))
					{
						break;
					}

					audioService.playerType = 0;
					audioService.setAutoPlay(false);
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

				case 17:
				{
					if(audioService == null || playlist == null || !playlist.isSamePlaylist(audioService.getPlaylist()) || !playlist.isCurrentIndex(pos))
					{
						break;
					}

					audioService.playerType = 0;
					audioService.setAutoPlay(false);
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

				case 18:
				{
					if(audioService == null || playlist == null)
					{
						break;
					}

					boolean changed = false;
					// Rewind: the playing current track is seeked to 0 and its cached position
					// reset; any other row only has its cached position reset. The list redraws if
					// either happened.
					if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos))
					{
						audioService.playerType = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if(audioCacheService != null)
						{
							audioCacheService.setPosition(playlist.getUri(pos), 0);
						}
						changed = true;
					}
					else if(audioCacheService != null)
					{
						audioCacheService.setPosition(playlist.getUri(pos), 0);
						changed = true;
					}

					if(changed)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

				case 19:
				{
					// Deletion from the cache works with or without a bound cache service, by
					// direct call or DELETE intent.
					if(playlist == null)
					{
						break;
					}

					final AudioItem audioItem = playlist.getItem(pos);
					if(audioItem == null)
					{
						break;
					}

					Intent serviceTask = null;

					if(audioCacheService == null)
					{
						// Start service
						serviceTask = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						serviceTask.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
					}
					else
					{
						// Service is running, just ask to delete
						audioCacheService.delete(audioItem.uri);
					}

					if(serviceTask != null)
					{
						startService(serviceTask);
					}
				}
				break;

				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onUserLeaveHint()
	{

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning from the write-settings screen: if access is now granted the pending request
		// continues to the storage check, otherwise it is dropped.
		if(requestCode == 50)
		{
			if(canWriteSettings())
			{
				if(pendingRequestCode != -1 && pendingRingtoneType != -1)
				{
					requestRingtonePermission(pendingRequestCode, pendingRingtoneType);
				}
			}
			else
			{
				pendingRequestCode = -1;
				pendingRingtoneType = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*********** Lifecycle **************
	 *                                         *
	 *******************************************/

	@Override
	protected final void setContentLayout()
	{
		// The layout must contain the music_controls stub, recycler and contentAdLayout views that
		// onCreate looks up.
		setContentView(R.layout.audio_main);
	}

	@Override
	protected final String getActivityType()
	{
		return "Audio";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Audio409709_activity_title);
	}

	@Override
	protected final boolean isHomeActivity()
	{
		return false;
	}

	@Override
	public final String[] getActivityClasses()
	{
		// Every instance of this screen reports the same class list from resources.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Set before anything that might register a receiver, since onStart uses it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Audio409709_activity_title);

		// The controls bar is a ViewStub inflated here; NO_ID as inflated id leaves the inflated
		// root with the id from its own layout.
		final ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if(musicControls != null)
		{
			musicControls.setLayoutResource(R.layout.music_controls);
			musicControls.setInflatedId(-1);

			View controlsView = musicControls.inflate();
			if(controlsView == null)
			{
				musicControls.setVisibility(View.GONE);
			}
		}

		// Buttons are cached in fields since updatePlayPauseButtons toggles them often; this
		// activity handles all their clicks in onClick.
		if(playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		ImageButton myButton = (ImageButton)findViewById(R.id.prev);
		if(myButton != null)
		{
			myButton.setOnClickListener(this);
		}
		myButton = (ImageButton)findViewById(R.id.next);
		if(myButton != null)
		{
			myButton.setOnClickListener(this);
		}
		myButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if(myButton != null)
		{
			myButton.setOnClickListener(this);
		}
		myButton = (ImageButton)findViewById(R.id.indicator_repeat);
		if(myButton != null)
		{
			myButton.setOnClickListener(this);
		}

		// The RecyclerView is needed by nearly every handler; an adapter is attached later by
		// refreshPlaylistAdapter.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean restartedTrackInfo = false;

        /** Restore stuff */
		if(savedInstanceState != null)
		{
			// Restores track-info dialog and spinner state; a restored pendingTrackItem means a
			// fetch was in progress.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if(pendingTrackItem != null)
			{
                restartedTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null)
			{
				setTrackTitle(statusText);
			}

			// Restored before the options menu is created, so a spinner shown before rotation is
			// shown again.
			refreshProgressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		/** Restore intent stuff */
		Intent intent = getIntent();
		// Intent extras are read only on a fresh start, so a rotation does not replay the autoplay
		// request.
		if((intent != null) && (savedInstanceState == null))
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		// Autoplay of track 0 is never requested from onCreate; only autoPlayTrack can start
		// playback.
		autoPlayPending = false;

		// Deal with the possibility that we need to load or expand the playlist file
		if(!com.mivorio.dev468896.app500418.Audio409709_PlaylistManager.isLoadingOrExpanding(this))
		{
			// The manager is idle: an expandable playlist is loaded from its saved file, a fixed
			// one is built here from the resource arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio409709_track_types, R.array.Audio409709_track_files);

			if(playlistExpandable)
			{
				needRefreshAction = true;

				long playlistAge;
				// A 24-hour maximum age is used normally; 0 is used while track info is open or
				// being fetched.
				if(!showingTrackInfo && !restartedTrackInfo)
				{
					playlistAge = 86400000L;
				}
				else
				{
					// Take what's saved
					playlistAge = 0;
				}
				loadPlaylist(playlistAge);
			}
			else
			{
				// Expand playlist immediately
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				// Built in place with addTracks and the same id as expandPlaylist, then shown
				// without the manager.
				builder.id = "Audio409709/playlist_68";
				builder = builder.addTracks(this, R.array.Audio409709_track_files, R.array.Audio409709_track_titles, R.array.Audio409709_track_descriptions, R.array.Audio409709_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = getRepeatMode();
				builder.activityClassName = getClass().getName();
				playlist = builder.build();
				refreshPlaylistAdapter();
			}
		}
		else
		{
			// The manager is busy: its broadcast will deliver the playlist. Flags are recomputed
			// only on a fresh start, since a restored bundle already holds them.
			if(savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio409709_track_types, R.array.Audio409709_track_files);
				needRefreshAction = playlistExpandable;
			}

			// Manager is busy, wait for a loaded or expanded or error broadcast
			if(com.mivorio.dev468896.app500418.Audio409709_PlaylistManager.isExpanding(this))
			{
				// Only an expansion shows the spinner; a load in progress waits silently.
				startRefreshProgress();
			}
		}

		// Hardware volume keys adjust music volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null)
		{
			displayRotation = display.getRotation();
		}

		// White means no color was supplied, so the controls take the toolbar theme's colors.
		applyThemeColors(Color.WHITE);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
        Dialog dialog = null;
        
		// Dialog 2 shows track info and dialog 3 the progress of fetching it; other ids go to the
		// superclass.
		switch(id)
        {
        case 2:
        {
        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
        	.setCancelable(true)
        	.setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialog, int whichButton)
                {
                	// Both closing paths clear showingTrackInfo so onSaveInstanceState stops
                	// saving the scroll offset.
                	showingTrackInfo = false;
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public final void onCancel(DialogInterface dialog)
				{
					showingTrackInfo = false;
				}
			})
            .create();

        }
        break;

        case 3:
        {
            // Indeterminate because the fetch reports no progress.
            ProgressDialog progDialog = new ProgressDialog(this);
            progDialog.setMessage(getString(R.string.getting_track_info));

            progDialog.setIndeterminate(true);
            progDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public final void onCancel(DialogInterface dialog)
				{
					// Cancel stops the fetch and removes the dialog, so nothing reappears on
					// rotation and the next showDialog(3) builds a fresh one; with no task running
					// the cancel does nothing.
					if(trackInfoTask != null)
					{
						trackInfoTask.cancel(true);
						trackInfoTask = null;
                        pendingTrackItem = null;

                        removeDialog(3);

					}
				}
			});
            dialog = progDialog;

        }
        break;

        default:
        {
            dialog = super.onCreateDialog(id);
        }
        break;
        }
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share item is always shown as an action with its icon; with sharing disabled it is
		// removed.
		if(shareActionEnabled)
		{
			final MenuItem shareMenuItem = menu.findItem(R.id.share);
			if(shareMenuItem != null)
			{
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if(shareMenuItem != null)
			{
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// The refresh item exists only for expandable playlists; a spinner requested earlier is
		// started now that the item exists.
		if(needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);

			if(refreshProgressActive)
			{
				startRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		// The superclass's createOptionsMenu produces the return value.
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy()
	{
		// The fetch is cancelled and the service pointer dropped; unbinding already happened in
		// onStop.
		if(trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if(timeBlinker != null)
		{
			timeBlinker.stop();
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		// This item only shows the no_current_track toast.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;

		case R.id.refresh:
			// Refresh re-expands the playlist from the resource arrays; the list position is saved
			// first so restoreListPosition can return to it after the new list arrives.
			saveListPosition();
			expandPlaylist();

			getEventName();
			getString(R.string.Audio409709_activity_title);

			break;

		case R.id.share:
		{
			String title = "";
			// Share text prefers the player: its now-playing text unless that is no_track, plus
			// the item uri when the item allows sharing it.
			if(audioService != null && audioService.isPrepared())
			{
				String nowPlaying = audioService.getNowPlayingText();
				if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
				{
					title = getString(R.string.listening_to, nowPlaying);
				}
				AudioItem audioItem = audioService.getCurrentItem();
				if(audioItem != null && audioItem.shouldShareUrl())
				{
					if(title.length() > 0)
					{
						title += " ";
					}
					title += audioItem.uri;
				}
			}
			else if(playlist != null && playlist.getCurrentIndex() != -1)
			{
				// Without a prepared player, the playlist's current item is described instead.
				title = buildNowPlayingText(playlist.getCurrentItem());
			}

			if(title.length() == 0)
			{
				title = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, title);
			startActivity(intent);
		}
		break;

		case R.id.shuffle_mode_on:
			// Shuffle items fall through to the superclass after being applied.
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			return super.onOptionsItemSelected(item);

		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			return super.onOptionsItemSelected(item);

		case R.id.repeat_mode_all:
			// Repeat items are applied only with a playlist loaded; otherwise the superclass
			// handles them.
			if(playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				break;
			}
			return super.onOptionsItemSelected(item);

		case R.id.repeat_mode_single:
			if(playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				break;
			}
			return super.onOptionsItemSelected(item);

		case R.id.repeat_mode_off:
			if(playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				break;
			}
			return super.onOptionsItemSelected(item);

		case R.id.stop:
			// Stop is sent even if the service is playing another list.
			if(audioService != null)
			{
				final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The scroll position is saved on every pause so restoreListPosition finds it after any
		// reload.
		saveListPosition();

		retainingInstance = false;
	}

	private boolean isNewHtml(String html)
	{
		// False for null or for the uri whose last download failed, so the caller shows empty info
		// instead of downloading again.
		boolean retval = true;
		if(html == null || html.equals(lastBadHtml))
		{
			retval = false;
		}

		return retval;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Change title, description, etc
		switch (id)
		{
		// Fills the track-info view from the saved fields. Each of artist, album, year, stream
		// status and description has a heading, a divider line and a text view that are shown
		// together when the value is non-empty and hidden together otherwise.
		case 2:
			if(showingTrackInfo && trackInfoView != null)
			{
                TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(titleTextView != null)
				{
					// An empty title shows the track_has_no_title string instead.
					titleTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				}

				View section = trackInfoView.findViewById(R.id.artist_heading);
				View section2 = trackInfoView.findViewById(R.id.artist_line);
				TextView tmpTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if(section != null)
					{
						section.setVisibility(View.VISIBLE);
					}
					if(section2 != null)
					{
						section2.setVisibility(View.VISIBLE);
					}

					if(tmpTextView != null)
					{
						tmpTextView.setText(trackInfoArtist);
						tmpTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(section != null)
					{
						section.setVisibility(View.GONE);
					}
					if(section2 != null)
					{
						section2.setVisibility(View.GONE);
					}
					if(tmpTextView != null)
					{
						tmpTextView.setVisibility(View.GONE);
					}
				}

				section = trackInfoView.findViewById(R.id.album_heading);
				section2 = trackInfoView.findViewById(R.id.album_line);
				tmpTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (section != null)
					{
						section.setVisibility(View.VISIBLE);
					}
					if (section2 != null)
					{
						section2.setVisibility(View.VISIBLE);
					}

					if (tmpTextView != null)
					{
						tmpTextView.setText(trackInfoAlbum);
						tmpTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (section != null)
					{
						section.setVisibility(View.GONE);
					}
					if (section2 != null)
					{
						section2.setVisibility(View.GONE);
					}
					if (tmpTextView != null)
					{
						tmpTextView.setVisibility(View.GONE);
					}
				}

				section = trackInfoView.findViewById(R.id.year_heading);
				section2 = trackInfoView.findViewById(R.id.year_line);
				tmpTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (section != null)
					{
						section.setVisibility(View.VISIBLE);
					}
					if (section2 != null)
					{
						section2.setVisibility(View.VISIBLE);
					}

					if (tmpTextView != null)
					{
						tmpTextView.setText(trackInfoYear);
						tmpTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (section != null)
					{
						section.setVisibility(View.GONE);
					}
					if (section2 != null)
					{
						section2.setVisibility(View.GONE);
					}
					if (tmpTextView != null)
					{
						tmpTextView.setVisibility(View.GONE);
					}
				}

				section = trackInfoView.findViewById(R.id.shoutcast_heading);
				section2 = trackInfoView.findViewById(R.id.shoutcast_line);
				tmpTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (section != null)
					{
						section.setVisibility(View.VISIBLE);
					}
					if (section2 != null)
					{
						section2.setVisibility(View.VISIBLE);
					}

					if (tmpTextView != null)
					{
						tmpTextView.setText(trackInfoShoutcast);
						tmpTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (section != null)
					{
						section.setVisibility(View.GONE);
					}
					if (section2 != null)
					{
						section2.setVisibility(View.GONE);
					}
					if (tmpTextView != null)
					{
						tmpTextView.setVisibility(View.GONE);
					}
				}

				section = trackInfoView.findViewById(R.id.description_heading);
				section2 = trackInfoView.findViewById(R.id.description_line);
				tmpTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (section != null)
					{
						section.setVisibility(View.VISIBLE);
					}
					if (section2 != null)
					{
						section2.setVisibility(View.VISIBLE);
					}

					if (tmpTextView != null)
					{
						tmpTextView.setText(trackInfoDescription);
						tmpTextView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so the restored offset is applied after the ScrollView lays
							// out its new text; scrolling before layout would have no content to
							// move.
							scrollView.post(new Runnable()
							{
								@Override
								public final void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if (section != null)
					{
						section.setVisibility(View.GONE);
					}
					if (section2 != null)
					{
						section2.setVisibility(View.GONE);
					}
					if (tmpTextView != null)
					{
						tmpTextView.setVisibility(View.GONE);
					}
				}
			}

			break;

		case 3:
			// Chooses a fetch by item type: a live stream downloads its status page, a bundled
			// asset reads its file descriptor, anything else loads metadata from the uri. All
			// three report to a TrackInfoCallback.
			final AudioItem restartTask = pendingTrackItem;
            if(restartTask != null)
            {
            	if(restartTask.type.isLiveStream())
            	{
            		// A stream whose last download failed skips the network and shows the dialog
            		// with empty status.
            		if(isNewHtml(restartTask.uri))
					{
						pendingTrackItem = restartTask;
						TrackInfoCallback trackInfoCallback = new TrackInfoCallback(restartTask);
						Downloader tmpDownloader = new Downloader(trackInfoCallback);
						trackInfoTask = tmpDownloader;

						tmpDownloader.execute(restartTask.uri);
					}
            		else
					{
						// Matching bad HTML
						showTrackInfo(restartTask, DownloadResult.empty());
					}
            	}
            	else if(restartTask.isAsset())
            	{
                    TrackInfoCallback trackInfoCallback = new TrackInfoCallback(restartTask);
                    AssetInfoTask tmpTask = new AssetInfoTask(trackInfoCallback);
                    trackInfoTask = tmpTask;

                    String fileName = restartTask.uri;
					String folder = playlist != null ? playlist.folder : null;
					// Example: folder sounds and uri a.mp3 give sounds/a.mp3; a null or empty
					// folder leaves a.mp3.
					String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;

					try {
						// openFd throws IOException for a missing asset; the task and pending item
						// are then cleared so the progress dialog has nothing to wait on.
						tmpTask.execute(getAssets().openFd(path));
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						pendingTrackItem = null;

						if(uiHandler != null) {
							uiHandler.post(new Runnable() {
								@Override
								public final void run() {
									// The explanation dialog is shown only when the running
									// package name equals the literal.
									if(getApplicationInfo().packageName.equals("com.mivorio.dev468896.app500418")) {
                                        showConfirmDialog("App does not contain asset \"" + restartTask.uri + "\" or an issue is preventing it from loading.", new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {

                                            }
                                        }, null);
                                    }
								}
							});
						}

					}
                }
                else
                {
                    TrackInfoCallback trackInfoCallback = new TrackInfoCallback(restartTask);
                    MetadataLoadTask tmpTask = new MetadataLoadTask(trackInfoCallback);
                    trackInfoTask = tmpTask;

                    tmpTask.execute(restartTask.uri);
                }
            }
            else
            {
                // With no pending item, dialog 3 is removed by a posted runnable, which runs after
                // the current showDialog has finished.
                if(uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public final void run() {
							removeDialog(3);
                        }
                    });
                }
            }
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Check to see that the menu item for the currently selected mode is checked
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		// Checks the submenu entry that matches the current shuffle mode; anything but SEQUENTIAL
		// marks shuffle as on.
		if(item != null)
		{
			SubMenu subMenu = item.getSubMenu();
			if(subMenu != null)
			{
				int id = R.id.shuffle_mode_on;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
				{
					id = R.id.shuffle_mode_off;
				}

				item = subMenu.findItem(id);
				if(item != null)
				{
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if(item != null)
		{
			SubMenu subMenu = item.getSubMenu();
			if(subMenu != null)
			{
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				// OFF and any unmatched mode check the repeat_mode_off entry.
				switch(repeatMode)
				{
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;

				default:
					break;
				}
				item = subMenu.findItem(id);
				if(item != null)
				{
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
			String permissions[],
			int[] grantResults)
	{
		int ringtone;
		// Codes 1 to 3 mirror the context groups; pendingRingtoneType holds the row position
		// recorded when the request was made, which setAsMedia takes as its position.
		switch (requestCode)
		{
		case 1:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				ringtone = RingtoneManager.TYPE_RINGTONE;
				setAsMedia(pendingRingtoneType, ringtone);
			}
			break;
		case 2:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				ringtone = RingtoneManager.TYPE_NOTIFICATION;
				setAsMedia(pendingRingtoneType, ringtone);
			}
			break;
		case 3:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				ringtone = RingtoneManager.TYPE_ALARM;
				setAsMedia(pendingRingtoneType, ringtone);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}

		// Cleared whatever the outcome, including denial and unknown codes.
		pendingRequestCode = -1;
		pendingRingtoneType = -1;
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
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks that a configuration change is keeping the instance; onPause sets it back to
		// false.
		retainingInstance = true;

		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Saved only while a fetch is pending; its presence on restore is how onCreate detects an
		// interrupted fetch.
		if(pendingTrackItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is open; otherwise the last
		// stored value is saved.
		if(showingTrackInfo)
		{
			if(trackInfoView != null)
			{
				final View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null)
				{
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);

				}
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Spinner, refresh and expandable flags are saved so onCreate can restore the menu state
		// without reading the manager.
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Re-read on each start.
		playerType = PodcastPreferences.getPlayerType(this);

		// The START intent binds with auto-create; serviceBinding blocks a second bind until
		// onStop resets the flags.
		if(!serviceBound && !serviceBinding)
		{
			serviceBinding = true;

			final Intent intent4 = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent4.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
			bindService(intent4, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Binding uses the application context's intent, while unbinding in onStop goes through
		// this activity.
		if(!cacheBound)
		{
			final Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// Started as well as bound, so downloads go on after onStop unbinds it.
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if(audioServiceReceiver == null)
		{
			// Register receiver for state changes
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			// Receivers go through LocalBroadcastManager, so they only see broadcasts sent inside
			// this app's process.
			audioServiceReceiver = new AudioServiceReceiver();
			if(audioServiceReceiver != null)
			{
				broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		// Set up ringtone receiver
		if(ringtoneReceiver == null)
		{
			// Ringtone results arrive here but are not shown.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			intentFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if(ringtoneReceiver != null)
			{
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		// Registered each start so manager results are delivered while the screen is visible;
		// results sent while stopped are not received, and onRestart reloads instead.
		if(playlistManagerReceiver == null)
		{
			// Set up playlist receiver
			IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter2.addAction("com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter2.addAction("com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter2.addAction("com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter2.addAction("com.mivorio.dev468896.app500418.Audio409709.PlaylistManager.broadcast.ERROR");
			intentFilter2.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if(playlistManagerReceiver != null)
			{
				broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter2);
			}
		}

		// Run before the bind completes, so the bar first shows no_track and 0:00 and is refreshed
		// again in onServiceConnected.
		updateControls();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Save state if playlist isn't already saved
		if(playlistExpandable && !Audio409709_PlaylistManager.isSavingOrExpanding(this))
		{
			// Saved only for manager-built playlists, and only when the manager is not already
			// saving or expanding.
			savePlaylist();
		}

		// Shutdown sync task
		if(syncTask != null)
		{
			// The task checks isCancelled between items, so cancelling it here stops it from
			// touching the adapter after the screen stops.
			syncTask.cancel(true);
			syncTask = null;
		}

		// Unbinding clears both flags so the next onStart binds again.
		if (serviceBound)
		{
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if(cacheBound)
		{
			// The cache is released before unbinding and the field cleared, so later menu actions
			// fall back to starting the cache service by intent.
			AudioCacheService.release(this, audioCacheService);
			unbindService(cacheConnection);
			cacheBound = false;
			audioCacheService = null;
		}

		if(audioServiceReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(ringtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if(playlistManagerReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Views cached from the current layout are cleared so they are looked up again on the next
		// use.
		trackTitleView = null;
		seekBar = null;

		// Any spinner is collapsed; onCreate and onRestart restart it if an expansion is still
		// running.
		stopRefreshProgress();
	}

	@Override
	public final void onItemClick(int position)
	{
		// A negative position, meaning no row, is ignored.
		if(position < 0)
		{
			return;
		}

		playTrack(position);

		getEventName();
		getString(R.string.Audio409709_activity_title);
	}

	@Override
	public void onClick(View view)
	{
		if(view != null)
		{
			int viewId = view.getId();

			// Play re-sends this playlist to the service and plays its current index, or 0 without
			// a playlist.
			if(viewId == R.id.play)
			{
				if(audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 0;
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
					startService(intent);

					getEventName();
					getString(R.string.Audio409709_activity_title);
				}
			}
			else if(viewId == R.id.pause)
			{
				if(audioService != null)
				{
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if(viewId == R.id.stop)
			{
				if(audioService != null)
				{
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if(viewId == R.id.prev)
			{
				// When this playlist is the service's, prev and next are forwarded to the service;
				// otherwise they only move this playlist's current index and redraw the list.
				if(isCurrentPlaylistPlaying())
				{
					final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					// Not playing current list
					if(playlist != null)
					{
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if(viewId == R.id.next)
			{
				if(isCurrentPlaylistPlaying())
				{
					final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if(playlist != null)
					{
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if(viewId == R.id.indicator_shuffle)
			{
				// The shuffle button toggles between SEQUENTIAL and SHUFFLE, with a toast naming
				// the new mode.
				if(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if(viewId == R.id.indicator_repeat)
			{
				// The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
				// toast for each step.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				switch(repeatMode)
				{
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}

	private void showTrackInfo(final AudioItem item, final DownloadResult result)
	{
		// Fetch state is cleared immediately; the UI work is posted to uiHandler, which was
		// created with the activity, so fields and dialogs change on that thread whichever thread
		// the callback runs on.
		trackInfoTask = null;

		pendingTrackItem = null;

		if(uiHandler != null)
		{
			uiHandler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(3);

					// A real stream status adds the current song to the title and builds a
					// five-line status block; a null or empty result shows only the item title.
					// Example: item Radio X with song Tune gives Radio X, a blank line, then Tune.
					if(result != null && result != DownloadResult.empty()) {
						final String lineSeparator = System.getProperty("line.separator");
                        trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + result.getSongTitle() : item.title;
						trackInfoShoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
								+ getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSeparator
								+ getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSeparator
								+ getString(R.string.metadata_max_listeners, result.maxListeners) + lineSeparator
								+ getString(R.string.metadata_bitrate, result.bitrate);
					} else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
					}

					// File tags are not copied into the dialog; only title, stream status and
					// description are shown.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;

					trackInfoScrollY = 0;
					// The flag is set before showDialog(2) because onPrepareDialog fills the view
					// only when it is true.
					showingTrackInfo = true;
					showDialog(2);

					isNewHtml(item.uri);

				}
			});
		}
	}


	/**
	 * Links a fetch to the item it was started for and reports back through showTrackInfo; it also
	 * records whether a stream status download failed.
	 */
	final class TrackInfoCallback implements Downloader.DownloadListener2, MetadataListener
    {
        AudioItem item;

        public TrackInfoCallback(AudioItem newItem)
        {
            this.item = newItem;
        }

        @Override
        public void onDownloadComplete(DownloadResult result)
        {
            // A successful download clears the remembered failure; a null or empty one records the
            // uri, so isNewHtml blocks refetching it.
            if(result != null && result != DownloadResult.empty())
            {
				lastBadHtml = null;
            }
            else
            {
				lastBadHtml = item.uri;
            }

            showTrackInfo(this.item, result);
        }

        // The tag tasks: showTrackInfo takes a stream status and file tags carry none, so it gets
        // the empty one.
        @Override
        public void onMetadataLoaded(TrackInfo info)
        {
            showTrackInfo(this.item, DownloadResult.empty());
        }

    }

	private void showConfirmDialog(String text, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener)
	{
		// One listener serves both buttons, so it must tell them apart by the which argument; the
		// cancel listener covers back-button dismissal.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setMessage(text)
		.setPositiveButton(android.R.string.ok, onClickListener)
		.setNegativeButton(android.R.string.cancel, onClickListener)
		.setOnCancelListener(onCancelListener);
		builder.create().show();
	}

	/*********** UI Updaters **************
	 *                                         *
	 *******************************************/

	private final void updatePlayPauseButtons(boolean isPlaying)
	{
		// Override if audio service doesn't match...
		if(isPlaying && !isCurrentPlaylistPlaying())
		{
			// A playing service on another playlist still shows the play button here, since its
			// playback is not this list's.
			isPlaying = false;
		}

		// Set buttons to reflect the current state of the player
		if(playButton == null)
		{
			// Play and pause are shown one at a time: pause while playing, play otherwise.
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null)
		{
			if(isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null)
		{
			if(isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void restoreListPosition()
	{
		// Reads listIndex from the activity's own preferences, not from getPrefs, defaulting to
		// the top row.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if(prefs != null)
		{
			int position = prefs.getInt("listIndex", 0);
			if(layoutManager != null)
			{
				layoutManager.scrollToPosition(position);
			}
		}
	}

	private void saveListPosition()
	{
		if(layoutManager != null)
		{
			// Uses the first fully visible row; -1, when no row is fully visible, is stored as 0.
			int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisibleItem == -1)
			{
				firstVisibleItem = 0;
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor edit = prefs.edit();
				if (edit != null)
				{
					edit.putInt("listIndex", firstVisibleItem);

					// if playlist not null, save some info about it
					if(playlist != null)
					{
						// Playback state and current track are written beside the list position.
						edit.putString("playerState", playlist.state.name());
						edit.putInt("currentTrack", playlist.getCurrentIndex());
					}

					edit.commit();
				}
			}
		}

	}
	
	private SharedPreferences getPrefs()
	{
		// A named preferences file, separate from the getPreferences store used for the list
		// position, holding the shuffle and repeat modes.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", MODE_PRIVATE);
		return prefs;
	}

	private Playlist.RepeatMode getRepeatMode()
	{
		// readSavedRepeatMode supplies OFF when nothing is stored, so the playlist and service
		// fallbacks run only when prefs is null.
		Playlist.RepeatMode repeatMode = readSavedRepeatMode();
		if(repeatMode == null)
		{
			if(playlist != null)
			{
				repeatMode = playlist.repeatMode;
			}
			else if(audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	private Playlist.ShuffleMode getShuffleMode()
	{
		// Same fallback order as getRepeatMode, with SEQUENTIAL as the default stored value.
		Playlist.ShuffleMode shuffleMode = readSavedShuffleMode();
		if(shuffleMode == null)
		{
			if(playlist != null)
			{
				shuffleMode = playlist.shuffleMode;
			}
			else if(audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	private Playlist.RepeatMode readSavedRepeatMode()
	{
		SharedPreferences prefs = getPrefs();
		// valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
		// constant name.
		return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
	}

	private Playlist.ShuffleMode readSavedShuffleMode()
	{
		SharedPreferences prefs = getPrefs();
		// Parses the PLAYLIST_MODE string written by setShuffleMode; an unknown name makes valueOf
		// throw.
		return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
	}

}
