/*
 * Shows one episode of a podcast playlist and controls its playback and offline caching through
 * two bound services. onStart takes the playlist from
 * Podcast_1604926756_6d64b2eaf5_PlaylistManager and shows the selected track. It then binds
 * AudioService and AudioCacheService and registers three local broadcast receivers; onStop undoes
 * all of this, so each visible period gets fresh bindings. User actions from the buttons, context
 * menu and options menu either call the bound services directly or, when a service is not bound,
 * send it an Intent. Service broadcasts come back through the receivers into shared helpers that
 * redraw the seek bar, time labels, status text, play and pause buttons and menu items, filtered
 * to the track at trackIndex.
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
 * Activity for a single episode: trackIndex selects the item inside playlist, and most UI helpers
 * find the shown item through that pair.
 */
public class Podcast_1604926756_6d64b2eaf5_Episode extends MivorioActivity
{
	/**
	 * Static, so all instances share it; only isAdEnabled reads it.
	 */
	private static AdHelper checker = new AdHelper();
	
	/**
	 * Index of the podcast activity among the app's activity classes. onCreate looks it up once,
	 * and showTrack uses it to build a title string; -1 means it has not been looked up yet.
	 */
	int appId = -1;
	/**
	 * Position of the shown episode in playlist; -1 until showTrack accepts an index. It is saved
	 * under the key "Track" and read back in onCreate.
	 */
	private int trackIndex = -1;
	private boolean showShare = true;
	/**
	 * The listener instances are reused, so updatePlayButtons can swap the click target of the
	 * whole buttons area without allocating.
	 */
	private PauseClickListener pauseListener = new PauseClickListener();
	private PlayClickListener playListener = new PlayClickListener();
	/**
	 * Default until onStart reads the user preference; STREAM lets an uncached remote episode play
	 * without being downloaded first.
	 */
	private PlayerType playMode = PlayerType.STREAM;
	/**
	 * Obtained through a WeakBinder in audioConnection and null while unbound, so every use checks
	 * it first.
	 */
	private AudioService audioService;
	/**
	 * Becomes true only once a live service object is obtained.
	 */
	private boolean serviceBound;
	/**
	 * Marks a bind still in flight, so onStart and startPlaybackService do not bind twice; onStop
	 * unbinds when either this or serviceBound is set.
	 */
	private boolean bindRequested;
	/**
	 * Cache service reference, managed like audioService but through cacheConnection.
	 */
	private AudioCacheService cacheService;
	private boolean cacheBound;
	/**
	 * Set when onStart issues the cache bind, and cleared in onStop only together with cacheBound.
	 */
	private boolean cacheBindRequested;
	/**
	 * Phase of the paused-time blink; the blinker runnable flips it on each tick.
	 */
	private boolean blinkVisible;
	private int backgroundColor;
	/**
	 * Colour for the control icons and labels; applyColors replaces it with the highlight colour
	 * or the theme's text colour.
	 */
	private int textColor = 0xdfffffff;
	/**
	 * The episode list whose item at trackIndex is displayed. It may be replaced by the service's
	 * own instance when both describe the same list, so current-index queries then see the
	 * service's state.
	 */
	private Playlist playlist;
	/**
	 * Main-thread handler, used only to delay the status restore after a delete.
	 */
	private final Handler handler = new Handler();
	private LocalBroadcastManager localBroadcastManager;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloadReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Options menu items stored by onCreateOptionsMenu. They stay null until the menu is built, so
	 * the visibility helpers skip them until then.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * The view references are looked up lazily on first use. statusText and seekBar are cleared in
	 * onStop and looked up again afterwards.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private SeekBar seekBar;
	private TextView timeTotal;
	private TextView timeCurrent;
	private TextView statusText;
	private ProgressBar downloadProgress;
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(final ComponentName componentName, final IBinder iBinder)
		{
			// The binder holds only a weak reference. If the service is already gone, nothing is
			// marked bound and the screen keeps showing the cached state.
			audioService = (AudioService) ((WeakBinder) iBinder).reference.get();
			if (audioService == null)
				return;
			serviceBound = true;
			setupSeekBar();
			// Reconciles the activity's playlist with the service's. An empty service takes ours,
			// and an equal list replaces ours so both share one object. A different list is
			// replaced only when the service is idle, so connecting never interrupts another list
			// that is preparing, playing or paused.
			if (playlist != null)
			{
				Playlist currentPlaylist = audioService.getPlaylist();
				if (currentPlaylist == null || currentPlaylist.size() == 0)
				{
					audioService.setPlaylist(playlist);
					// 2 is the player type this activity sends with every PLAY intent and checks
					// in STATE_CHANGED broadcasts.
					audioService.playerType = 2;
				}
				else if (playlist.isSamePlaylist(currentPlaylist))
				{
					playlist = currentPlaylist;
				}
				else if (currentPlaylist.state != PlaybackState.Preparing
						 && currentPlaylist.state != PlaybackState.Playing
						 && currentPlaylist.state != PlaybackState.Paused)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				// Rebuilds the options menu, so onPrepareOptionsMenu recomputes the go-to-track
				// item against the newly bound service.
				supportInvalidateOptionsMenu();				
				// When the screen reopens on a paused track, the time label starts blinking at
				// once instead of waiting for a state broadcast.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex
					&& audioService.state == PlaybackState.Paused)
				{
					AudioItem item = playlist.getCurrentItem();
					if (item != null && item.isSameAs(audioService.getCurrentItem()))
						startBlinking();
				}
			}
			else
			{
				// With no playlist of its own, the screen adopts the service's list if this kind
				// of activity started it (player type 2 and a matching activity class or name),
				// then shows that list's current track.
				Playlist p = audioService.getPlaylist();
				if (p != null && p.size() > 0 && audioService.getPlayerType() == 2)
				{
					Class<?> thisClass = Podcast_1604926756_6d64b2eaf5_Episode.this.getClass();
					String name = thisClass.getName();
					if (name.equals(p.activityClassName) || name.contains(p.activityName))
					{
						playlist = p;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}
		
		@Override
		public final void onServiceDisconnected(final ComponentName componentName)
		{
			// Clearing the reference sends every helper to its unbound branch.
			serviceBound = false;
			audioService = null;
		}
	};
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(final ComponentName componentName, final IBinder iBinder)
		{
			// cacheBound is set even when the weak reference is empty, so onStop still unbinds.
			cacheService = (AudioCacheService) ((WeakBinder) iBinder).reference.get();
			cacheBound = true;
			if (cacheService != null)
			{
				// The shared file name goes to mergeAndDelete before this activity's own file is
				// made current. onStart repeats the same pair of calls when the binding survives.
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604926756_6d64b2eaf5_cache.dat");
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null)
					{
						// Shows the track's cache state at once rather than waiting for a status
						// broadcast.
						refreshCacheState(item.uri);
						// The saved position is restored only when the service is not already on
						// this track. Otherwise setupSeekBar has drawn the live position, and
						// restoring would make the bar jump back.
						boolean restore = true;
						if (audioService != null)
						{
							if (playlist.isSamePlaylist(audioService.getPlaylist()))
								if (audioService.currentIndex == trackIndex)
									restore = false;
						}
						if (restore)
							restoreProgress(item.uri);
					}
					// Menu items depend on the cache state, so they are recomputed now that the
					// cache can answer.
					updateMenuVisibility();
				}
			}
		}
		
		@Override
		public final void onServiceDisconnected(final ComponentName componentName)
		{
			cacheBound = false;
			cacheService = null;
		}
	};
	/**
	 * Static and never changed here; it gates the download entries in the context and options
	 * menus.
	 */
	private static boolean allowDownload = true;	
	
	/**
	 * Receives cache service broadcasts. Most branches act only when the broadcast uri equals the
	 * shown track's uri, so work on other episodes leaves this screen untouched.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			String action = intent.getAction();

			// LOADED carries a file name instead of a uri. Loading either of the two cache files
			// can change what is cached, so the menu is refreshed.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null && (filename.equals("audio_cache.dat")
										 || filename.equals("Podcast_1604926756_6d64b2eaf5_cache.dat")))
					updateMenuVisibility();
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
					updateMenuVisibility();
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					 || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				// DOWNLOADED and ALREADY_IN_CACHE end the same way: the progress bar hides and the
				// status reads downloaded. onSuccessfulDownload then stores that status, and the
				// live position if this track is playing.
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					hideDownloadProgress();
					updateMenuVisibility();
					showCacheStatus(CacheStatus.DOWNLOADED);
					onSuccessfulDownload(uri, CacheStatus.DOWNLOADED);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					// The deleted notice stays for 4500 ms. It is then replaced by the playback
					// label if a service is bound and playing or paused, otherwise by the cache
					// state of the shown uri.
					showStatusText(context.getString(R.string.status_deleted));
					if (handler != null)
					{
						// The runnable reads audioService and cacheService when it fires, so it
						// sees whatever is bound 4.5 seconds later, which may be nothing.
						handler.postDelayed(new Runnable()
						{
							@Override
							public final void run()
							{
								if (audioService != null)
								{
									if (audioService.isPlaying())
										showCacheStatus(CacheStatus.PLAYING);
									else if (audioService.isPaused())
										showCacheStatus(CacheStatus.PAUSED);
									else if (cacheService != null)
										showCacheStatus(cacheService.getStatus(getCurrentUrl()));
								}
								else if (cacheService != null)
									showCacheStatus(cacheService.getStatus(getCurrentUrl()));
								updateMenuVisibility();
							}
						}, 4500);
					}
					
					Toast.makeText(Podcast_1604926756_6d64b2eaf5_Episode.this, 
								   context.getString(R.string.downloaded_file_deleted), 
								   Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					showCacheStatus(CacheStatus.CANCELLED);
					updateMenuVisibility();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					// A non-empty message from the service is shown inside the error string;
					// otherwise the generic ERROR label is used.
					String s = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (s != null && s.length() > 0)
						showStatusText(context.getString(R.string.error_message, s));
					else
						showCacheStatus(CacheStatus.ERROR);
					updateMenuVisibility();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				// STATUS_CHANGE names the file in the FILE extra, not in FROM_URI.
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (status != null)
					{
						// valueOf needs the exact constant name; any other string throws
						// IllegalArgumentException.
						CacheStatus cacheStatus = CacheStatus.valueOf(status);
						showCacheStatus(cacheStatus);
						updateMenuVisibility();
					}
				}
			}
		}
	}
	
	/**
	 * Returns the cache's status for uri, unless that status is NONE or the cache is unbound, in
	 * which case defaultState is returned. For example, playing a DOWNLOADED episode shows
	 * DOWNLOADED, and an uncached one shows the PLAYING default.
	 */
	private CacheStatus resolveCacheState(String uri, final CacheStatus defaultState)
	{
		CacheStatus state = CacheStatus.NONE;
		if (cacheService != null)
			state = cacheService.getStatus(uri);
		return state == CacheStatus.NONE ? defaultState : state;
	}
	
	/**
	 * Toggles the current-time label on each tick while paused. stopBlinking halts it and forces
	 * the label visible, so the label is not left on its hidden phase.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable()
	{
		@Override
		public final void run()
		{
			if (timeCurrent != null)
			{
				timeCurrent.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}					 
	});
	
	/**
	 * Polls the service once per second while it plays. setupSeekBar makes the first call, and
	 * each run reposts itself only while isPlaying() is true. Pausing, stopping, unbinding, or
	 * onStop clearing seekBar ends the loop on the next tick.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (seekBar != null && audioService != null)
			{
				if (audioService.isPlaying() || audioService.isPaused())
				{
					// Only this track's position is drawn, but the loop keeps running while the
					// service plays another track of any list.
					boolean isCurrent = false;
					if (playlist != null)
						if (playlist.isSamePlaylist(audioService.getPlaylist()))
							if (audioService.currentIndex == trackIndex)
								isCurrent = true;
					if (isCurrent)
					{ 
						// Update the view with the playback position for the current file.
						int pos = audioService.getPosition();
						// Positions of 0 or less show 0:00 instead of being formatted.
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
					
					// If the track is still playing, call this function again.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};
	
	/**
	 * startService keeps playback alive beyond the activity. The bind is issued only when no
	 * binding exists; otherwise the seek bar is refreshed from the service already bound.
	 */
	private void startPlaybackService(Intent startPlayback)
	{
		startService(startPlayback);
		if (!serviceBound)
		{
			bindRequested = true;
			bindService(startPlayback, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
			setupSeekBar();
	}

	/**
	 * Receives playback broadcasts from AudioService and applies them only when they concern the
	 * shown track.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// A state change counts for this screen only when it comes from player type 2, the
				// local playlist's current index is the shown track, and the broadcast item
				// matches that current item. Anything else returns the controls to their idle
				// look.
				boolean current =  playerType == 2 
									&& playlist != null 
									&& item != null
									&& playlist.getCurrentIndex() == trackIndex
									&& item.isSameAs(playlist.getCurrentItem());
				
				if (current)
				{
					onPlaybackStateChanged(PlaybackState.valueOf(state));

					// Once playback really starts, the go-to-track item may need to appear or
					// disappear.
					if (PlaybackState.valueOf(state) == PlaybackState.Playing)
						updateGotoTrackItem();
				}
				else
				{
					resetSeekBar();
					updatePlayButtons(false);
					stopBlinking();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Positions for the shown uri update the bar and label. They are also saved in the
				// cache, so reopening the episode later restores them.
				if (isCurrentItem(uri))
				{
					int pos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null)
					{
						seekBar.setProgress(pos);
						setCurrentTime(FormatUtils.formatMilliseconds(pos));
					}
					if (cacheService != null)
						cacheService.setPosition(uri, pos);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				// This local variable shadows the field, so the comparison reads the field through
				// the outer-class prefix. The screen follows the service to the new track only
				// when the service is on this playlist.
				int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				if (trackIndex != Podcast_1604926756_6d64b2eaf5_Episode.this.trackIndex
						&& isPlayingCurrent())
					showTrack(trackIndex);
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// A generic playback error is shown only while a service is bound.
				if (audioService != null)
					showCacheStatus(CacheStatus.ERROR);
			}
		}
	}	
	
	/**
	 * Receives raw downloader broadcasts and shows byte progress for the shown uri.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
					// With a known total, the text and bar show progress against the total; for
					// example, 2000000 of 5000000 bytes leaves the bar visible at 40%. A total of
					// 0 means the size is unknown, so only the byte count is shown and the bar is
					// left as it is.
					if (totalBytes > 0)
					{
						String progressText = FormatUtils.formatByteRange(context, progressBytes, totalBytes, 
								context.getString(R.string.downloading_x_of_y_bytesize));
						showStatusText(progressText);
						// The byte counts are narrowed with FormatUtils.toIntExact because
						// ProgressBar takes ints.
						updateDownloadProgress(FormatUtils.toIntExact(progressBytes), 
											   FormatUtils.toIntExact(totalBytes));
					}
					else
					{
						String sizeText = FormatUtils.formatByteSize(context, progressBytes, 
									context.getString(R.string.downloading_x_bytesize));
						showStatusText(sizeText);
					}
					updateMenuVisibility();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					showCacheStatus(CacheStatus.CANCELLED);
					hideDownloadProgress();
					updateMenuVisibility();
				}
			}
			else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
				{
					String s = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (s != null && s.length() > 0)
						showStatusText(context.getString(R.string.error_message, s));
					else
						showCacheStatus(CacheStatus.ERROR);
					hideDownloadProgress();
					updateMenuVisibility();
				}
			}
		}
	}
	
	/**
	 * Requiring a non-empty uri keeps an empty broadcast value from matching the empty string that
	 * getCurrentUrl returns when no track is shown.
	 */
	private boolean isCurrentItem(String uri)
	{
		return uri != null 
				&& uri.length() > 0 
				&& uri.equals(getCurrentUrl());
	}
	
	private void startBlinking()
	{
		if (blinker != null)
			blinker.start();
	}
	
	/**
	 * Does nothing if the label has not been looked up yet. Otherwise the label is made visible,
	 * because the blinker may have stopped on its hidden phase.
	 */
	private void stopBlinking()
	{
		if (blinker != null && timeCurrent != null)
		{
			blinker.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Looks the seek bar up if needed and zeroes it; the label shows 0:00 even when the bar is
	 * missing.
	 */
	private void resetSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}
	
	/**
	 * Shows exactly one of play or pause, and points the whole buttons area at the matching
	 * listener so a tap anywhere on it toggles playback.
	 */
	private void updatePlayButtons(boolean playing)
	{
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			buttonsView.setOnClickListener(playing ? pauseListener : playListener);
		if (playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * True when the playlist's current index, the track it treats as active, is the shown track.
	 */
	private boolean isCurrentTrackSelected()
	{
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}
	
	/**
	 * Seek bar position in milliseconds, or 0 when there is no bar. It becomes the start position
	 * sent with PLAY and is saved before downloads.
	 */
	private int getSeekPosition()
	{
		if (getSeekBar() != null)
			return seekBar.getProgress();
		return 0;
	}
	
	/**
	 * Returns the uri of the shown item, or an empty string when there is no playlist or no item
	 * at trackIndex; the receivers compare against this value.
	 */
	private String getCurrentUrl()
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
				return item.uri;
		}
		return "";
	}
	
	/**
	 * Maps a broadcast playback state onto the controls. Playing refreshes the seek bar with a
	 * cache-aware label, Paused blinks, and Stopped zeroes the bar. Preparing shows buffering only
	 * for a remote item that is not cached; other states only update the buttons.
	 */
	private void onPlaybackStateChanged(PlaybackState playbackState)
	{
		updatePlayButtons(playbackState == PlaybackState.Playing);
		if (playbackState == PlaybackState.Playing)
		{
			setupSeekBar();
			stopBlinking();
			showCacheStatus(resolveCacheState(getCurrentUrl(), CacheStatus.PLAYING));
		}
		else if (playbackState == PlaybackState.Paused)
		{
			startBlinking();
			showCacheStatus(CacheStatus.PAUSED);
		}
		else if (playbackState == PlaybackState.Stopped)
		{
			resetSeekBar();
			stopBlinking();
			showCacheStatus(resolveCacheState(getCurrentUrl(), CacheStatus.STOPPED));
		}
		else if (playbackState == PlaybackState.Preparing)
		{
			stopBlinking();
			if (playlist != null)
			{
				AudioItem pi = playlist.getItem(trackIndex);
				if (pi != null && pi.isRemote()
					&& (cacheService == null || !cacheService.isCached(pi.uri)))
				{
					showStatusText(getString(R.string.buffering));
				}
			}
		}
	}
	
	/**
	 * Same mapping as onPlaybackStateChanged, but it reads the state straight from the bound
	 * service. showTrack calls it so the controls match a service that was already running; it
	 * does nothing while unbound.
	 */
	private void updatePlaybackState()
	{
		if (audioService != null)
		{
			updatePlayButtons(audioService.isPlaying());
			PlaybackState playbackState = audioService.getState();
			if (playbackState == PlaybackState.Playing)
			{
				setupSeekBar();
				stopBlinking();
				showCacheStatus(resolveCacheState(getCurrentUrl(), CacheStatus.PLAYING));
			}
			else if (playbackState == PlaybackState.Paused)
			{
				startBlinking();
				showCacheStatus(CacheStatus.PAUSED);
			}
			else if (playbackState == PlaybackState.Stopped)
			{
				resetSeekBar();
				stopBlinking();
				showCacheStatus(resolveCacheState(getCurrentUrl(), CacheStatus.STOPPED));
			}
			else if (playbackState == PlaybackState.Preparing)
			{
				stopBlinking();
				if (playlist != null)
				{
					AudioItem pi = playlist.getItem(trackIndex);
					if (pi != null && pi.isRemote()
						&& (cacheService == null || !cacheService.isCached(pi.uri)))
					{
						showStatusText(getString(R.string.buffering));
					}
				}
			}
		}
	}
	
	/**
	 * STOPPED and READY clear the status line; every other state shows the label its enum constant
	 * provides.
	 */
	private void showCacheStatus(CacheStatus status)
	{
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);		
		if (statusText != null)
		{
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
				statusText.setText("");
			else
				statusText.setText(status.getLabel(this));
		}
	}

	private void showStatusText(String statusString)
	{
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);		
		if (statusText != null)
			statusText.setText(statusString);
	}

	private void refreshCacheState(String uri)
	{
		if (cacheService != null)
		{
			CacheStatus status = cacheService.getStatus(uri);
			showCacheStatus(status);
		}
	}

	/**
	 * The bar hides itself once progress reaches max; for example, 1000 of 1000 hides it and 500
	 * of 1000 keeps it shown.
	 */
	private void updateDownloadProgress(int progress, int max)
	{
		if (downloadProgress == null)
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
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
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		if (downloadProgress != null)
			downloadProgress.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the position the cache saved for url, or resets to zero when the saved value is not
	 * positive. It does nothing while the cache is unbound.
	 */
	private void restoreProgress(String url)
	{
		if (cacheService != null)
		{
			int savedPosition = cacheService.getPosition(url);
			if (savedPosition > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(savedPosition);
				setCurrentTime(FormatUtils.formatMilliseconds(savedPosition));
			}
			else
			{
				resetSeekBar();
			}
		}
	}
	
	private void setTotalTime(String totalTime)
	{
		if (timeTotal == null)
			timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null)
			timeTotal.setText(totalTime);
	}
	
	private void setCurrentTime(String currentTime)
	{
		if (timeCurrent == null)
			timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null)
			timeCurrent.setText(currentTime);
	}
	
	/**
	 * Lazy accessor; callers use the field directly after a non-null check.
	 */
	private SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}
	
	/**
	 * Looks the bar up on every call, since onStop clears the reference. If the bound service is
	 * prepared on this track, the bar uses its duration and live position and the once-per-second
	 * updater starts. Otherwise the bar shows the cache's saved position for the shown item, or 0.
	 */
	private void setupSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		boolean isCurrent = false;
		if (seekBar != null && audioService != null)
		{
			if (playlist != null)
				if (playlist.isSamePlaylist(audioService.getPlaylist()))
					if (audioService.currentIndex == trackIndex)
						isCurrent = true;
			
			if (audioService.isPrepared() && isCurrent)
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
				setTotalTime(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
			else
			{
				AudioItem item = null;
				if (playlist != null)
					item = playlist.getItem(trackIndex);				
				// Without a cache or an item, the bar is zeroed but the time label is left
				// unchanged.
				if (cacheService != null && item != null)
				{
					int savedPosition = cacheService.getPosition(item.uri);
					if (savedPosition > 0)
					{
						seekBar.setProgress(savedPosition);
						setCurrentTime((FormatUtils.formatMilliseconds(savedPosition)));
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
			// The listener is replaced on every call. Only user drags act on it, so the
			// setProgress calls made by code do not seek the player.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
				{
					if (fromUser && audioService != null)
					{
						boolean isCurrent = false;
						if (playlist != null)
							if (playlist.isSamePlaylist(audioService.getPlaylist()))
								if (audioService.currentIndex == trackIndex)
									isCurrent = true;
						// The service is seeked only when it holds this track. For any other
						// track, the dragged position is only remembered in the cache and becomes
						// SEEK_TO on the next play.
						if (isCurrent)
							audioService.seekTo(progress);
						setCurrentTime(FormatUtils.formatMilliseconds(progress));
						if (cacheService != null)
							cacheService.setPosition(getCurrentUrl(), progress);
					}
				}
				
				@Override
				public final void onStartTrackingTouch(final SeekBar seekBar)
				{
				}
				
				@Override
				public final void onStopTrackingTouch(final SeekBar seekBar)
				{
				}
			});
			// The pause button shows only when the service is playing this track.
			updatePlayButtons(audioService.isPlaying() && isCurrent);
		}
	}
	
	/**
	 * Plays using the preferred mode that onStart read.
	 */
	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View v)
		{
			startPlaybackFor(playMode);
			getString(R.string.Podcast_1604926756_6d64b2eaf5_activity_title);
		}
	}	
	
	/**
	 * Pauses only when the service holds this track; see pausePlayback.
	 */
	final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View v)
		{
			pausePlayback();
		}
	}	
	
	/**
	 * Order of checks: local files and assets play directly. Live streams do nothing. Remote
	 * items need the cache service: cached ones play, uncached ones stream in STREAM mode, and
	 * otherwise a download starts if allowed.
	 */
	private void startPlaybackFor(PlayerType playerType)
	{
		// Nothing happens unless the playlist contains trackIndex.
		if (playlist != null && playlist.isValidIndex(trackIndex))
		{
			if (audioService != null)
			{
				// The service gets this playlist and autoplay before the PLAY intent arrives, so
				// the intent's TRACK_INDEX refers to this list.
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				if (item.isLocalFile() || item.isAsset())
				{
					Intent startPlayback = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", 
													  null, 
													  getApplicationContext(), 
													  AudioService.class);
					startPlayback.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					startPlayback.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					// The bar's position becomes the start offset and is also saved in the cache
					// for this item.
					int pos = getSeekPosition();
					startPlayback.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", pos);
					if (cacheService != null)
						cacheService.setPosition(item.uri, pos);
					showCacheStatus(CacheStatus.PLAYING);
					
					startPlaybackService(startPlayback);
				}
				else if (!item.isLiveStream())
				{
					if (item.isRemote())
					{
						// For a remote item, a cached copy plays, stream mode plays from the
						// network, and any other mode downloads first when canDownload allows it.
						// Without a cache binding only a toast is shown.
						if (cacheService != null)
						{
							if (cacheService.isCached(item.uri))
							{
								Intent startPlayback = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", 
	  															  null, 
	  															  getApplicationContext(), 
	  															  AudioService.class);
								startPlayback.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								startPlayback.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int pos = getSeekPosition();
								startPlayback.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", pos);
								cacheService.setPosition(item.uri, pos);
								
								// A cached item that the service is already streaming keeps the
								// STREAMING label.
								boolean isStreaming = false;
								if (audioService != null)
								{
									AudioItem currentItem = audioService.getCurrentItem();
									isStreaming = isCurrentItem(currentItem.uri) && audioService.isStreaming();
								}
								
								showCacheStatus(isStreaming ? CacheStatus.STREAMING : CacheStatus.PLAYING);
								startPlaybackService(startPlayback);
							}
							else if (playerType == PlayerType.STREAM)
							{
								// Uncached item in stream mode: the label reads PLAYING only if
								// the service already plays this item from a local file, otherwise
								// STREAMING.
								Intent startPlayback = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", 
																  null, 
																  getApplicationContext(), 
																  AudioService.class);
								startPlayback.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								startPlayback.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int pos = getSeekPosition();
								startPlayback.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", pos);
								cacheService.setPosition(item.uri, pos);
								
								boolean isCached = false;
								if (audioService != null)
								{
									AudioItem currentItem = audioService.getCurrentItem();
									isCached = isCurrentItem(currentItem.uri) && audioService.isPlayingLocalFile();
								}
								
								showCacheStatus(isCached ? CacheStatus.PLAYING : CacheStatus.STREAMING);
								startPlaybackService(startPlayback);
							}
							else if (canDownload(item.uri))
								startDownload(item.uri);
						}
						else
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Expects cacheService to be bound; its only caller here reaches it inside a non-null branch.
	 * The current seek position is saved first, so playback after the download can resume there.
	 */
	private void startDownload(String uri)
	{
		if (uri != null && uri.length() > 0)
		{
			if (StorageUtils.isStorageAvailable())
			{
				String uriToDownload = uri;
				cacheService.setPosition(uri, getSeekPosition());
				if (!cacheService.download(uriToDownload, true))
					Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * A position of -1 means no audio service on this track, so only the status is stored.
	 */
	private void onSuccessfulDownload(String url, CacheStatus status)
	{
		if (url != null)
		{
			if (cacheService != null && playlist != null)
			{
				int pos = -1;
				if (isPlayingThisTrack())
					pos = audioService.getPosition();
				if (pos != -1)
					cacheService.setPositionAndStatus(url, pos, status);
				else
					cacheService.setStatus(url, status);
			}
		}
	}

	/**
	 * Acts only when the service holds the shown track. The PAUSED status is stored in the cache
	 * before the PAUSE intent is sent.
	 */
	private void pausePlayback()
	{
		boolean current = false;
		if (audioService != null)
			if (playlist != null)
				if (playlist.isSamePlaylist(audioService.getPlaylist()))
					if (audioService.currentIndex == trackIndex)
						current = true;
		if (current)
		{
			if (cacheService != null)
				cacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
			Intent pausePlayback = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", 
					  					  	  null, 
					  					  	  getApplicationContext(), 
					  					  	  AudioService.class);
			startService(pausePlayback);
		}
	}
	
	/**
	 * Offers a download unless the uri is queued, downloading, downloaded or playing; an unbound
	 * cache gives false.
	 */
	private boolean canDownload(String uri)
	{
		if (cacheService == null)
			return false;
		CacheStatus status = cacheService.getStatus(uri);
		return status != CacheStatus.QUEUED 
				&& status != CacheStatus.DOWNLOADING 
				&& status != CacheStatus.DOWNLOADED
				&& status != CacheStatus.PLAYING;
	}
	
	/**
	 * Decides whether a cancel entry appears in the context menu and in onPrepareOptionsMenu.
	 */
	private boolean isQueuedOrDownloading(String uri)
	{
		if (cacheService == null)
			return false;
		CacheStatus status = cacheService.getStatus(uri);
		return status == CacheStatus.QUEUED
				|| status == CacheStatus.DOWNLOADING;
	}
	
	/**
	 * Narrower than isQueuedOrDownloading; updateMenuVisibility uses it for the cancel item.
	 */
	private boolean isDownloading(String uri)
	{
		if (cacheService == null)
			return false;
		CacheStatus status = cacheService.getStatus(uri);
		return status == CacheStatus.DOWNLOADING;
	}
	
	/**
	 * The item shows when the service is on this playlist and the playlist's current track is not
	 * the shown one, so the user can jump there. The menu is rebuilt only when the visibility
	 * actually changes.
	 */
	private void updateGotoTrackItem()
	{
		if (gotoTrackItem != null)
		{
			boolean visible = gotoTrackItem.isVisible();
			boolean shouldBeVisible = audioService != null
											&& trackIndex != -1
											&& isPlayingCurrent()
											&& !isCurrentTrackSelected();
			if (visible != shouldBeVisible)
			{
				gotoTrackItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Recomputes the download, cancel and delete items, and rebuilds the menu only if one of them
	 * changed, since receivers call this on every progress broadcast. Without a cache or playlist,
	 * all three are hidden.
	 */
	private void updateMenuVisibility()
	{
		boolean shouldInvalidate = false;
		if (cacheService != null && playlist != null)
		{
			String uri = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			// Download and cancel apply only to remote items not yet cached; delete applies only
			// to remote items that are cached.
			boolean isDownloadable = item != null 
										&& item.isRemote() 
										&&!cacheService.isCached(uri);
			if (downloadItem != null)
			{
				boolean visible = downloadItem.isVisible();
				boolean shouldBeVisible = isDownloadable && canDownload(uri);
				if (visible != shouldBeVisible)
				{
					downloadItem.setVisible(shouldBeVisible);
					shouldInvalidate = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				boolean visible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = isDownloadable && isDownloading(uri);
				if (visible != shouldBeVisible)
				{
					cancelDownloadItem.setVisible(shouldBeVisible);
					shouldInvalidate = true;
				}
			}
			if (deleteItem != null)
			{
				boolean visible = deleteItem.isVisible();
				boolean shouldBeVisible = item != null && item.isRemote()
												&& cacheService.isCached(getCurrentUrl());
				if (visible != shouldBeVisible)
				{
					deleteItem.setVisible(shouldBeVisible);
					shouldInvalidate = true;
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
					shouldInvalidate = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				if (cancelDownloadItem.isVisible())
				{
					cancelDownloadItem.setVisible(false);
					shouldInvalidate = true;
				}
			}
			if (deleteItem != null)
			{
				if (deleteItem.isVisible())
				{
					deleteItem.setVisible(false);
					shouldInvalidate = true;
				}
			}
		}
		if (shouldInvalidate)
			supportInvalidateOptionsMenu();
	}
	
	/**
	 * True when a bound service is on an equal playlist and positioned at the shown track.
	 */
	private boolean isPlayingThisTrack()
	{
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.currentIndex == trackIndex;
	}
	
	/**
	 * Weaker check: a bound service is on an equal playlist, whatever track it is on.
	 */
	private boolean isPlayingCurrent()
	{
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Skips ids already present, so repeated calls cannot add duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleRes)
	{
		if (menu.findItem(id) == null)
			menu.add(0, id, 0, titleRes);
	}
	
	/**
	 * -1 means the colour is not set. A set colour paints the controls and header backgrounds, and
	 * the highlight is then passed on to the icons and labels.
	 */
	@Override
	protected final void applyColors(final int color, final int colorHighlight)
	{
		if (color != -1)
		{
			backgroundColor = color;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null)
				controls.setBackgroundColor(backgroundColor);
			LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
			if (header != null)
				header.setBackgroundColor(backgroundColor);
		}
		applyColors(colorHighlight);
	}

	/**
	 * For -1, the colour falls back to the text colour of the theme named by the toolbar_theme
	 * attribute, and keeps the previous textColor if that attribute is absent. The colour tints
	 * both buttons with SRC_IN and colours five labels.
	 */
	private void applyColors(final int color)
	{
		if (color == -1)
		{
			int autoTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (autoTheme != 0)
			{
				Context autoContext = ThemeUtils.getThemedContext(this, autoTheme);
				textColor = ThemeUtils.getTextColor(autoContext);
			}
		}
		else
			textColor = color;
		ImageView img = (ImageView) findViewById(R.id.play);
		if (img != null)
			img.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		img = (ImageView) findViewById(R.id.pause);
		if (img != null)
			img.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		TextView textView = (TextView) findViewById(R.id.time_current);
		if (textView != null)
			textView.setTextColor(textColor);
		textView = (TextView) findViewById(R.id.status_text);
		if (textView != null)
			textView.setTextColor(textColor);
		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null)
			textView.setTextColor(textColor);
		textView = (TextView) findViewById(R.id.track_text);
		if (textView != null)
			textView.setTextColor(textColor);
		textView = (TextView) findViewById(R.id.date_text);
		if (textView != null)
			textView.setTextColor(textColor);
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
		return checker.isEnabled(this, "none");
	}

	@Override
	protected final String getActivityType()
	{
		return "Podcast Episode";
	}

	@Override
	public final void loadAds()
	{
		super.loadAds();
		
		// Loads the banner into the content ad layout after the base class's ad loading.
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Podcast_1604926756_6d64b2eaf5_activity_title);
	}	

	/**
	 * Handles the entries added by onCreateContextMenu, which use the same ids 11 to 19. When the
	 * cache service is not bound, download and delete send the matching Intent to
	 * AudioCacheService instead.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			case 11: // download and play
			{
				if (playlist != null)
				{
					final AudioItem ci = playlist.getItem(trackIndex);
					if (ci != null)
					{
						// A new request code for each PendingIntent keeps it from matching one
						// created earlier, so playback started after the download targets this
						// track.
						int rc = RequestCodes.next();
						PendingIntent playIntent = 
								Podcast_1604926756_6d64b2eaf5.buildPlayPendingIntent(this, playlist, trackIndex, ci.title, rc);
						if (cacheService != null)
							cacheService.download(getCurrentUrl(), false, true, playIntent);
						else
						{
							Intent startDownload = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", 
									  						  null, 
									  						  getApplicationContext(), 
									  						  AudioCacheService.class);
							startDownload.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
							startDownload.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							startDownload.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
							startService(startDownload);
						}
						// Leaves the switch and returns true below; without a playlist or item,
						// the case returns true directly.
						break;
					}
				}
				return true;
			}
			case 12: // download
			{
				if (cacheService != null)
					cacheService.download(getCurrentUrl(), false);
				else
				{
					Intent startDownload = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", 
							  						  null, 
							  						  getApplicationContext(), 
							  						  AudioCacheService.class);
					startDownload.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startDownload.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(startDownload);
				}
				return true;
			}
			case 13: // cancel download
			{
				if (cacheService != null)
					cacheService.cancelDownload(getCurrentUrl());
				return true;
			}
			case 14: // play from stream
			{
				startPlaybackFor(PlayerType.STREAM);
				break;
			}
			case 15: // play
			{				
				startPlaybackFor(playMode);
				break;
			}
			case 16: // pause
			{
				if (isPlayingThisTrack())
					pausePlayback();
				return true;
			}
			case 17: // stop
			{
				if (isPlayingCurrent())
				{
					Intent stopPlayback = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", 
							  						 null, 
							  						 getApplicationContext(), 
							  						 AudioService.class);
					startService(stopPlayback);
				}
				return true;
			}
			case 18: // rewind the current track
			{
				// Rewind seeks the service's track to 0 and clears that track's saved position;
				// the bar resets only when that track is the one shown.
				if (isPlayingCurrent())
				{
					audioService.seekTo(0);
					if (cacheService != null && playlist != null)
					{
						AudioItem ci;
						ci = playlist.getCurrentItem();
						if (ci != null)
							cacheService.setPosition(ci.uri, 0);
					}
					if (getSeekBar() != null && isPlayingThisTrack())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			}
			case 19: // delete
			{
				if (cacheService != null)
					cacheService.delete(getCurrentUrl());
				else
				{
					Intent startDelete = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", 
							  						null, 
							  						getApplicationContext(), 
							  						AudioCacheService.class);
					startDelete.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startService(startDelete);
				}
				return true;
			}			
			default:
			{
				return super.onContextItemSelected(item);
			}
		}
		
		getString(R.string.Podcast_1604926756_6d64b2eaf5_activity_title);
		
		return true;
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// Builds the controls, wires the buttons and restores the shown track index from saved
		// state.
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604926756_6d64b2eaf5_activity_title);
		
		// The controls are inflated from a stub. An inflated id of -1 leaves the inflated root
		// with the id from its own layout.
		ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
		if (vs != null)
		{
	        vs.setLayoutResource(R.layout.episode_controls);
	        vs.setInflatedId(-1);
	        View inflated = vs.inflate();
	        if (inflated == null)
	        	vs.setVisibility(View.GONE);
		}
		
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(playListener);
			// A long press on either button or on the buttons area opens the menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			registerForContextMenu(buttonsView);
		if (appId == -1)
		{
			// Finds the podcast activity by class name; showTrack uses this index for a title.
			appId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604926756_6d64b2eaf5");
		}
		// After recreation, the saved index is restored; onStart shows it once the playlist is
		// loaded.
		if (savedInstanceState != null)
		{
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1)
				showTrack(trackIndex);
		}
		if (playlist != null && trackIndex == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				
				playlist = Podcast_1604926756_6d64b2eaf5_PlaylistManager.getCurrentPlaylist();
				
				showTrack(trackIndex);
			}
		}
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, layout);
		
		// The hardware volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 takes the text colour from the toolbar theme.
		applyColors(-1);
	}

	/**
	 * A remote uncached item gets download, cancel and stream entries, plus pause and stop while
	 * this track is live. Other items get play, pause and stop. Rewind appears once the bar is
	 * past 0, and delete when the file is cached. Without a cache service or playlist, only the
	 * header is set.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, 
									final View v, 
									final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null)
			return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (cacheService == null || playlist == null)
			return;
		AudioItem item = playlist.getItem(trackIndex);
		if (item != null && item.isRemote() && !cacheService.isCached(getCurrentUrl()))
		{
			if (allowDownload)
			{
				if (canDownload(getCurrentUrl()))
				{
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
			}
			boolean visible = isQueuedOrDownloading(getCurrentUrl());
			if (visible)
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			String uri = getCurrentUrl();
			boolean canStream = false;
			if (cacheService != null)
			{
				CacheStatus status = cacheService.getStatus(uri);
				// Streaming is offered only when the uri is not already streaming, downloading,
				// downloaded, playing or paused.
				canStream = status != CacheStatus.STREAMING
								&& status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED
								&& status != CacheStatus.PLAYING
								&& status != CacheStatus.PAUSED;
			}
			if (canStream)
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			if (isPlayingThisTrack() && audioService.isPlaying())
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
		}
		else if (audioService == null)
		{
			if (!isPlayingThisTrack() || !audioService.isPlaying())
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
		}
		else
		{
			if (!isPlayingThisTrack() || !audioService.isPlaying())
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
			if (isPlayingThisTrack() && audioService.isPlaying())
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
		}
		if (seekBar != null && seekBar.getProgress() > 0)
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		if (cacheService.isCached(getCurrentUrl()))
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// Stores the go-to-track, download, cancel and delete items, so later helpers can toggle
		// them without a menu reference.
		gotoTrackItem = menu.findItem(R.id.goto_current_track); 

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// showShare pins the share action to the toolbar with its icon; otherwise the share item
		// is removed.
		if (showShare)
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

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the blinker so its timer no longer touches the label after the activity is gone.
		if (blinker != null)
		{
			blinker.stop();
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// A new launch reuses this instance. The playlist manager's current list replaces ours
		// when there is one, and a TRACK_INDEX extra other than -1 selects the track.
		if (intent != null)
		{
			setIntent(intent);
			Playlist currentPlaylist = Podcast_1604926756_6d64b2eaf5_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null)
				this.playlist = currentPlaylist;
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
			{
				showTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.download:
			{
				if (cacheService != null)
					cacheService.download(getCurrentUrl(), false);
				else
				{
					Intent startDownload = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", 
							  						  null, 
							  						  getApplicationContext(), 
							  						  AudioCacheService.class);
					startDownload.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startDownload.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(startDownload);
				}
				return true;
			}
			case R.id.cancel_download:
			{
				if (cacheService != null)
					cacheService.cancelDownload(getCurrentUrl());
				return true;
			}
			case R.id.delete:
			{
				if (cacheService != null)
					cacheService.delete(getCurrentUrl());
				else
				{
					Intent startDelete = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", 
							  						null, 
							  						getApplicationContext(), 
							  						AudioCacheService.class);
					startDelete.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
					startService(startDelete);
				}
				return true;
			}
			case R.id.goto_current_track:
			{
				// Jumps to the playlist's current track, or explains in a toast why there is none.
				int index = -1;
				int errorString = -1;
				if (playlist != null)
				{
					if ((index = playlist.getCurrentIndex()) != -1)
					{
						showTrack(index);
						return true;
					}
					else
						errorString = R.string.no_current_track;
				}
				else
					errorString = R.string.error_no_playlist;
				Toast.makeText(this, errorString, Toast.LENGTH_LONG).show();
				return true;
			}
			case R.id.rewind:
			{
				if (isPlayingCurrent())
				{
					audioService.seekTo(0);
					if (cacheService != null && playlist != null)
					{
						AudioItem ci;
						ci = playlist.getCurrentItem();
						if (ci != null)
							cacheService.setPosition(ci.uri, 0);
					}
					if (getSeekBar() != null && isPlayingThisTrack())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			}
			case R.id.stop:
			{
				if (isPlayingCurrent())
				{
					Intent stopPlayback = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", 
							  						 null, 
							  						 getApplicationContext(), 
							  						 AudioService.class);
					startService(stopPlayback);
				}
				return true;
			}
			case R.id.preferences:
			{
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			}
			case R.id.share:
			{
				// The share text is the title with the non-empty artist, album and date in
				// parentheses, followed by the uri; for example, title Ep 5, artist Ann and a
				// parsable date give Ep 5 (Ann, date) uri. Without a playlist the activity title
				// is shared, and with a playlist but no item at trackIndex the text is empty.
				String shareText = getTitle().toString();
				
				String text = "";
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						String title = audioItem.title;
						String artist = audioItem.artist;
						String album = audioItem.album;
						String date = audioItem.date;
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = date != null && date.length() > 0;
						if (hasArtist || hasAlbum || hasDate)
						{
							title += " (";
							if (hasArtist)
							{
								title += artist;
								if (hasAlbum)
									title += ", " + album;
								if (hasDate)
								{
									// A date that DateParser cannot parse is left out.
									Date d = DateParser.parse(date);
									if (d != null)
										title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | 
																							   DateUtils.FORMAT_SHOW_DATE);
								}
							}
							else if (hasAlbum)
							{
								title += album;
								if (hasDate)
								{
									Date d = DateParser.parse(date);
									if (d != null)
										title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | 
																							   DateUtils.FORMAT_SHOW_DATE);
								}
							}
							else if (hasDate)
							{
								Date d = DateParser.parse(date);
								if (d != null)
									title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | 
																						   DateUtils.FORMAT_SHOW_DATE);
							}
							title += ")";
						}
						title += " ";
						text = title + audioItem.uri;
					}
					shareText = text;
				}
				
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
				Intent intent = sendIntent;
				startActivity(intent);
				return true;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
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
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Recomputes every item's visibility each time the menu is prepared, so the items are
		// right even when updateMenuVisibility ran before they existed.
		if (gotoTrackItem != null)
		{
			boolean visible = false;
			if (playlist != null && audioService != null)
			{
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int playlistIndex = playlist.getCurrentIndex();
				// Visible when the service shares this playlist and its current index is a real
				// track other than the shown one.
				visible = isSamePlaylist && playlistIndex != -1 && playlistIndex != trackIndex;
			}
			gotoTrackItem.setVisible(visible);
		}
		
		if (allowDownload && cacheService != null && playlist != null)
		{
			String uri = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean isDownloadable = item != null 
					&& item.isRemote() 
					&&!cacheService.isCached(uri);
		
			if (downloadItem != null)
				downloadItem.setVisible(isDownloadable && canDownload(uri));
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
			if (deleteItem != null)
				deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(getCurrentUrl()));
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
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stored under "Track" for onCreate to read back.
		outState.putInt("Track", trackIndex);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		// The playlist comes from the manager on the first start; later starts reuse the kept
		// instance.
		if (playlist == null)
			playlist = Podcast_1604926756_6d64b2eaf5_PlaylistManager.getCurrentPlaylist();
		if (playlist != null)
		{
			if (trackIndex != -1)
				showTrack(trackIndex);
			else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1)
						showTrack(index);
				}
			}
		}

		// Re-read on every start, so a preference change takes effect after returning from
		// PodcastPreferences.
		playMode = PodcastPreferences.getPlayerType(this);
		
		// The audio service is only bound here, with no startService, so it exists because of the
		// binding; playback is started separately by PLAY intents.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is started as well as bound. A cache that is still bound gets the same
		// file calls it gets on connect.
		if (!cacheBound && !cacheBindRequested)
		{
			cacheBindRequested = true;
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", 
											null, 
											getApplicationContext(), 
											AudioCacheService.class);
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, 
					Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
		}
		else if (cacheBound && cacheService != null)
		{
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604926756_6d64b2eaf5_cache.dat");
		}

		// Each receiver is registered once per start and set back to null in onStop, so the null
		// checks prevent double registration.
		if (audioReceiver == null)
		{
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				localBroadcastManager.registerReceiver(audioReceiver, audioFilter);
		}

		if (downloadReceiver == null)
		{
			IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new FileDownloaderReceiver();
			if (downloadReceiver != null)
				localBroadcastManager.registerReceiver(downloadReceiver, downloadFilter);
		}

		if (cacheReceiver == null)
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
			if (cacheReceiver != null)
				localBroadcastManager.registerReceiver(cacheReceiver, cacheFilter);
		}

		// Draws the bar from what is known now; audioConnection calls setupSeekBar again once the
		// service arrives.
		setupSeekBar();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		
		// release runs while cacheService is still set, before the unbind below clears it.
		AudioCacheService.release(this, cacheService);
		
		// bindRequested covers a bind still pending, which must be undone as well.
		if (serviceBound || bindRequested)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
			audioService = null;
		}

		if (cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}
		
		if (audioReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (downloadReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		
		if (cacheReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Drops these views so the next start looks them up afresh.
		statusText = null;
		seekBar = null;
	}

	/**
	 * Displays the item at index and brings the controls in line with the cache and the service.
	 * An index with no item is ignored and leaves trackIndex as it was.
	 */
	private void showTrack(final int index)
	{
		if (playlist == null)
			return;
		AudioItem item = playlist.getItem(index);
		if (item == null)
			return;
		this.trackIndex = index;

		String caption = item.title;
		String body = item.description;
		String date = "";
		// A parsable date is shown as relative time against now; an unparsable one is shown as
		// stored.
		if (item.date != null && item.date.length() > 0)
		{
			Date d = DateParser.parse(item.date);
			Date now = new Date();
			if (d != null)
			{
				date = DateUtils.getRelativeTimeSpanString(d.getTime(), 
								now.getTime(), DateUtils.MINUTE_IN_MILLIS, 
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			}
			else
				date = item.date;
		}

		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null)
			titleText.setText(caption);

		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null)
		{
			// One-based position; for example, index 2 in a list of 10 shows 3 of 10 through the
			// x_of_y string.
			String t = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackText != null)
			{
				trackText.setText(t);
				trackText.setVisibility(View.VISIBLE);
			}
		}
		else if (trackText != null)
			trackText.setVisibility(View.GONE);

		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (date != null && date.length() > 0)
		{
			if (dateText != null)
			{
				dateText.setText(date);
				dateText.setVisibility(View.VISIBLE);
			}
		}
		else if (dateText != null)
			dateText.setVisibility(View.GONE);

		TextView descriptionText = (TextView) findViewById(R.id.description_text);
		if (descriptionText != null)
			descriptionText.setText(body != null ? body : getString(R.string.no_description));

		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);
		String artist = "";
		if (artist.length() > 0)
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
		
		refreshCacheState(item.uri);
		
		// The progress bar stays only while a download of this item is running.
		if (getCacheState(item.uri) != CacheStatus.DOWNLOADING)
			hideDownloadProgress();
		
		// Seek positions are milliseconds, so item.duration is multiplied by 1000; for example, 95
		// gives a max of 95000. setupSeekBar replaces it with the service's duration once this
		// track is prepared.
		if (item.duration > 0)
		{
			setTotalTime(FormatUtils.formatDuration(item.duration));
			if (getSeekBar() != null)
				seekBar.setMax(item.duration * 1000);
		}
		
		// The saved position is applied first, then updatePlaybackState, which may replace it with
		// the live position when the service is playing this track.
		restoreProgress(item.uri);
		
		updateGotoTrackItem();
		
		updateMenuVisibility();
		
		updatePlaybackState();

		getString(R.string.Podcast_1604926756_6d64b2eaf5_activity_title);
		StringBuilder title = new StringBuilder();
		final String firstTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, appId) + ")";
		title.append(firstTitle);
	}
	
	/**
	 * Returns NONE when the cache is unbound.
	 */
	private CacheStatus getCacheState(final String uri)
	{
		if (cacheService != null)
			return cacheService.getStatus(uri);
		return CacheStatus.NONE;
	}
}
