/*
 * Shows one podcast episode from a playlist and lets the user play, pause, stream, download or
 * delete it through two bound services: an audio player service and an audio cache service.
 * onStart picks the playlist and track, binds both services and registers three local broadcast
 * receivers; onStop releases, unbinds and unregisters them, so service fields are null outside
 * that window and most methods check for null first. Both connections arrive asynchronously: the
 * audio connection reconciles this screen's playlist with the service's, and the cache connection
 * restores status and saved position. The playlist, trackIndex and the two service references are
 * the shared state that menus, click listeners, receivers and the seek bar all read to decide
 * whether the displayed episode is the one the service is playing.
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
 * Activity for a single episode; trackIndex selects which playlist item is displayed, independent
 * of the playlist's own current index, which tracks what the service plays.
 */
public class Podcast_1604905852_721b8ab411_Episode extends MivorioActivity
{
	/**
	 * Shared by every instance; when false, the download entries are left out of the context menu
	 * and hidden in the options menu.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * One static checker is shared by all instances; isAdEnabled queries it with the key "none".
	 */
	private static AdHelper accessChecker = new AdHelper();

	private LocalBroadcastManager broadcastManager;

	/**
	 * serviceBound becomes true only once onServiceConnected receives a live service, while
	 * serviceBindRequested is set as soon as bindService is called, so onStart does not bind a
	 * second time while a connection is still pending.
	 */
	private boolean serviceBound;
	private boolean serviceBindRequested;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	
	/**
	 * Same pair of flags for the cache service, but cacheBound is set on connect even if the weak
	 * reference turned out empty.
	 */
	private boolean cacheBound;
	private boolean cacheBindRequested;
	private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * May be swapped for the service's own Playlist instance when both describe the same list, so
	 * that current index and playback state are then shared with the service.
	 */
	private Playlist playlist;

	private MenuItem gotoCurrentMenuItem;
	
	private MenuItem downloadMenuItem;
	private MenuItem cancelDownloadMenuItem;
	private MenuItem deleteMenuItem;
	
	private ProgressBar downloadProgressBar;
	
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	
	/**
	 * Looked up once in onCreate; -1 means not yet resolved.
	 */
	int activityIndex = -1;
	/**
	 * -1 means no episode is displayed; loadTrack only sets it when the playlist actually has an
	 * item at the requested index.
	 */
	private int trackIndex = -1;
	
	private boolean showShareItem = true;
	
    /**
     * Defaults to STREAM but is overwritten from PodcastPreferences in every onStart; the play
     * button and the context menu Play item both use it.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    
    private final Handler handler = new Handler();
    private int backgroundColor;
    /**
     * Starting tint for controls and text, replaced in applyColors when the toolbar theme
     * attribute resolves.
     */
    private int statusColor = 0xdfffffff;
    
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Visibility flag toggled by each blink tick; its value is whatever the last tick left behind,
	 * not reset on start.
	 */
	private boolean blinkVisible;

	/**
	 * Each tick flips the current-time text between visible and invisible; blinking runs while
	 * playing, stopped or preparing, and stops on pause and in onDestroy.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
	    public void run()
	    {
	    	if (currentTimeText != null)
	    	{
	    		currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
		        blinkVisible = !blinkVisible;
	    	}
	   }
	});
	
	/**
	 * Reconciles the playlist held here with the one the audio service holds, then updates menus
	 * and the blinking time display.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			// The binder wraps the service in a weak reference; if it has been cleared, the method
			// returns without marking the service as bound.
			WeakBinder b = (WeakBinder)binder;
			audioService = (AudioService)b.reference.get();

			if (audioService == null)
			{
				return;
			}

			// setupSeekBar needs audioService set, so it runs right after the field is assigned,
			// filling the seek bar from the live service position.
			serviceBound = true;
			setupSeekBar();
			
			if (playlist != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				
				// An empty service gets this screen's playlist and player type 2, the same type
				// sent in the bind intent from onStart.
				if (servicePlaylist == null || servicePlaylist.size() == 0)
				{
					// Service does not have a playlist, so copy current list
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				else
				{
					// Same list: adopt the service's instance so later index and state checks read
					// the service's live values.
					if (playlist.isSamePlaylist(servicePlaylist))
					{
						playlist = servicePlaylist;
					}
					else if (servicePlaylist.state != PlaybackState.Preparing && servicePlaylist.state != PlaybackState.Playing && servicePlaylist.state != PlaybackState.Paused)
					{
						// Service playlist is idle, so copy current list
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				}
				
				// The goto-current item depends on whether the playlists match, so the options
				// menu is rebuilt through onPrepareOptionsMenu.
				supportInvalidateOptionsMenu();

				if (audioService != null)
				{
					// If the displayed track is the playlist's current one and the service is
					// paused on that same item, the blinking started elsewhere is stopped so the
					// time stays shown.
					if (playlist.getCurrentIndex() == trackIndex)
					{
						if(audioService.state == PlaybackState.Paused)
						{
							AudioItem currentItem = playlist.getCurrentItem();
							
							if (currentItem != null)
							{
								AudioItem serviceItem = audioService.getCurrentItem();
								
								if (currentItem.isSameAs(serviceItem))
								{
									stopBlinking();
								}
							}
						}
					}
				}
			}
			else
			{
				// With no playlist of its own, this screen adopts the service's list only if it
				// was started with player type 2 and names this activity, either by full class
				// name or by a name contained in it, then shows the service's current track.
				Playlist servicePlaylist = audioService.getPlaylist();
				
				if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2)
				{
					String className1 = Podcast_1604905852_721b8ab411_Episode.this.getClass().getName();
					
					if (className1.equals(servicePlaylist.activityClassName) || className1.contains(servicePlaylist.activityName))
					{
						// Service is using my playlist, copy it
						playlist = servicePlaylist;
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			serviceBound = false;
			audioService = null;
		}
	};

	/**
	 * Selects this screen's cache file and restores cache status, saved position and menu items
	 * for the displayed episode.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			WeakBinder b = (WeakBinder)binder;
			cacheService = (AudioCacheService)b.reference.get();
			
			cacheBound = true;
			
			if (cacheService != null)
			{
				// mergeAndDelete on the shared file name runs before setCurrentFile selects this
				// screen's file; onStart repeats the same pair when the cache is already bound on
				// return.
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604905852_721b8ab411_cache.dat");

				if (playlist != null)
				{
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null)
					{
						refreshCacheStatus(item.uri);
						
						// The saved position is restored only when the audio service is absent, on
						// another playlist or on another index; otherwise setupSeekBar and
						// progressUpdater show the live position instead. Example: audioService
						// null gives true, so the cached position is loaded.
						boolean restorePositionOnServiceConnect = audioService == null || (!playlist.isSamePlaylist(audioService.getPlaylist()) || audioService.currentIndex != trackIndex);
						if (restorePositionOnServiceConnect)
						{
							refreshCachedProgress(item.uri);
						}
					}
				
					// Runs even when the item is missing, so menu items are hidden for an invalid
					// track.
					updateCacheMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			cacheBound = false;
			cacheService = null;
		}
	};

	// True if the audio service uses this playlist and is on the displayed track
	private boolean isServicePlayingThisTrack() { return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex); }
    /**
     * Compares the playlist's current index with the displayed track; it does not look at the
     * service at all.
     */
    private boolean isTrackSelected() { return (playlist != null && (playlist.getCurrentIndex() == trackIndex)); }
    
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
		return getString(R.string.Podcast_1604905852_721b8ab411_activity_title);
	}
	
	@Override
	protected final boolean isAdEnabled()
	{
		// Ad visibility comes from the shared checker with the key "none".
		return accessChecker.isEnabled(this, "none");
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
		// Ads go into the contentAdLayout container of this screen's layout, after the base class
		// has loaded its own.
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Sets up views and click handling, then restores the track from saved state or the launch
	 * intent; playlist is normally still null here and is filled in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604905852_721b8ab411_activity_title);
        
		// The controls are inflated from a ViewStub; on a second lookup the stub no longer exists,
		// so the null check skips inflation.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.episode_controls);
			// With NO_ID the inflated root keeps the id from its own layout instead of taking one
			// from the stub.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
		}
		
        // The buttons are registered for a context menu, so a long press opens the menu built in
        // onCreateContextMenu.
        if (playButton == null) { playButton = (ImageButton)findViewById(R.id.play); }
        if (playButton != null) { playButton.setOnClickListener(playClickListener); registerForContextMenu(playButton); }
        
        if (pauseButton == null) { pauseButton = (ImageButton)findViewById(R.id.pause); }
        if (pauseButton != null) { pauseButton.setOnClickListener(pauseClickListener); registerForContextMenu(pauseButton); }
        
        if (buttonsView == null) { buttonsView = findViewById(R.id.buttons); }
        if (buttonsView != null) { registerForContextMenu(buttonsView); }
        
        // Finds this activity's position in the configured activity list by the fixed class name
        // string.
        if (activityIndex == -1) { activityIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604905852_721b8ab411"); }
        
        if (savedInstanceState != null)
        {
        	// Reads the index stored under "Track" by onSaveInstanceState; if the playlist is not
        	// yet known, onStart loads it later from trackIndex.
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
        		// This local shadows the field; loadTrack sets the field only if the playlist has
        		// an item at this index.
        		int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
        		
        		playlist = Podcast_1604905852_721b8ab411_PlaylistManager.getCurrentPlaylist();
        		
        		loadTrack(trackIndex);
        	}
        }
        
		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 0xFFFFFFFF makes applyColors take the tint from the toolbar theme's text color instead
		// of using the value itself.
		applyColors(0xFFFFFFFF);
	}
		
	/**
	 * Builds the long-press menu with item ids 11 to 19 from the cache and playback state; nothing
	 * is added unless both the cache service and a playlist are present.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null) { return; }
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if (cacheService != null && playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			// Remote, not yet cached episodes get the download, cancel and stream choices; other
			// items get plain play controls below.
			if (item != null && item.isRemote() && !cacheService.isCached(getCurrentFileUri()))
			{
				// Download choices appear only when the cache reports a status that allows a new
				// download, so an item already queued gets Cancel instead.
				if (downloadEnabled && canStartDownload(getCurrentFileUri()))
				{
					addMenuItemIfAbsent(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItemIfAbsent(menu, 12, R.string.audio_context_menu_download);
				}
				
				if (isQueuedOrDownloading(getCurrentFileUri()))
				{
					addMenuItemIfAbsent(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				
				CacheStatus status = cacheService == null ? CacheStatus.NONE : cacheService.getStatus(getCurrentFileUri());
				// Streaming is offered only from statuses where nothing is in progress or
				// finished. Example: NONE or CANCELLED allow it; DOWNLOADING, PLAYING or PAUSED do
				// not.
				boolean okToStream = (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED &&  status != CacheStatus.PLAYING && status != CacheStatus.PAUSED);
				if (okToStream)
				{
					addMenuItemIfAbsent(menu, 14, R.string.audio_context_menu_stream);
				}
				
				// Pause and Stop need the service on this playlist and on this exact index, and a
				// matching playing or paused state.
				if (isServicePlayingThisTrack() && audioService.isPlaying())
				{
					addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
				}
				
				if (isServicePlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
				{
					addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			else if (audioService == null)
			{
				if (!isServicePlayingThisTrack() || !audioService.isPlaying())
				{
					addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
				}
			}
			else
			{
				if (!isServicePlayingThisTrack() || !audioService.isPlaying())
				{
					addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
				}
				
				if (isServicePlayingThisTrack() && audioService.isPlaying())
				{
					addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
				}
				
				if (isServicePlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
				{
					addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			
			// Rewind is offered only when the seek bar is past zero milliseconds.
			if (seekBar != null && seekBar.getProgress() > 0)
			{
				addMenuItemIfAbsent(menu, 18, R.string.audio_context_menu_rewind);
			}
			
			// Delete is checked outside the branches above, so it appears for any cached item.
			if (cacheService.isCached(getCurrentFileUri()))
			{
				addMenuItemIfAbsent(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}
	
	/**
	 * Handles the ids added in onCreateContextMenu; each cache action uses the service directly
	 * when bound, or otherwise sends an intent that starts the cache service with the same
	 * request.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Intent intent;
		
		switch (item.getItemId())
		{
			case 12: // download
				if (cacheService != null)
				{
					cacheService.download(getCurrentFileUri(), false);
				}
				else
				{
					// We have no service reference yet.  Create an intent to start
					// the download.  The cache service will start and handle the request.
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
				
			case 11: // download and play
				if (playlist == null)
				{
					return true;
				}
				
				AudioItem item1 = playlist.getItem(trackIndex);
				if (item1 == null)
				{
					return true;
				}
				
				// Builds a pending intent that plays this track from this playlist; it goes to the
				// cache service either as download's last argument or as the AUTOPLAY_INTENT
				// extra.
				int requestCode = RequestCodes.next();
				
				PendingIntent pendingIntent = Podcast_1604905852_721b8ab411.createPlayPendingIntent(this, playlist, trackIndex, item1.title, requestCode);
				if (cacheService != null)
				{
					cacheService.download(getCurrentFileUri(), false, true, pendingIntent);
				}
				else
				{
					// We have no service reference yet.  Create an intent to start
					// the download.  The cache service will start and handle the request.
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
					startService(intent);
				}
				break;

			case 13: // cancel download
				
				if (cacheService != null)
				{
					cacheService.cancelDownload(getCurrentFileUri());
				}
				return true;
				
			case 19: // delete
				
				if (cacheService != null)
				{
					cacheService.delete(getCurrentFileUri());
				}
				else
				{
					// We have no service reference yet.  Create an intent to start
					// the delete command.  The cache service will start and handle the request.
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
					startService(intent);
				}
				return true;
				
			case 15: // play
				// Play uses the preferred mode, while Stream forces STREAM so an uncached remote
				// item is streamed instead of downloaded.
				startPlayback(playbackMode);
				break;
				
			case 14: // stream
				startPlayback(PlayerType.STREAM);
				break;
				
			case 16: // pause
				// Pause is sent only if the service is on this exact track.
				if (isServicePlayingThisTrack())
				{
					pausePlayback();
				}
				return true;
				
			case 17: // stop
				// isServiceOnThisTrack compares playlists only, so Stop also acts when the service
				// plays another episode of the same playlist.
				if (isServiceOnThisTrack())
				{
					intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
					
					return true;
				}
				return true;
				
			case 18: // rewind
				// Seeks the service to 0 and stores position 0 for the playlist's current item;
				// the seek bar is reset only when that item is the displayed track, so another
				// track's bar is untouched.
				if (isServiceOnThisTrack())
				{
					audioService.seekTo(0);

					if (cacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null)
						{
							cacheService.setPosition(currentItem.uri, 0);
						}
					}
				
					if (getSeekBar() != null)
					{
						if (isServicePlayingThisTrack())
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				return true;

			default:
				return super.onContextItemSelected(item);
		}
		
		getString(R.string.Podcast_1604905852_721b8ab411_activity_title);
		return true;
	}
	
	/**
	 * Inflates the options menu and keeps references to items whose visibility is later toggled by
	 * onPrepareOptionsMenu, updateGotoMenuItem and updateCacheMenuItems.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentMenuItem = menu.findItem(R.id.goto_current_track);
        
        downloadMenuItem = menu.findItem(R.id.download);
        cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
        deleteMenuItem = menu.findItem(R.id.delete);

		// When sharing is enabled the share item is pinned to the toolbar with its own icon;
		// otherwise it is removed from the menu.
		if (showShareItem)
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
		{
			menu.removeItem(R.id.share);
		}
        
        // The base class receives the inflater to add its own entries, and its result is returned.
        return super.createOptionsMenu(inflater, menu);
    }
    
	@Override
	public void onDestroy()
	{
		if (blinkTimer != null)
		{
			// Stops the blink timer so no more ticks reach the view after the activity is gone.
			blinkTimer.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * A new launch intent replaces the playlist only if the playlist manager has one, and switches
	 * track only if TRACK_INDEX is present.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			// setIntent makes later getIntent calls, such as in onStart, read this intent instead
			// of the first one.
			setIntent(intent);
			
			// Use the playlist manager's current playlist, if there is one
			Playlist playlist = Podcast_1604905852_721b8ab411_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				this.playlist = playlist;
			}
			
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
			{
				loadTrack(trackIndex);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        int itemId = item.getItemId();
		
		switch (itemId)
		{
			case R.id.cancel_download:
				if (cacheService != null)
				{
					cacheService.cancelDownload(getCurrentFileUri());
				}
				return true;
				
			case R.id.delete:
				if (cacheService != null)
				{
					cacheService.delete(getCurrentFileUri());
				}
				else
				{
					// We have no service reference yet.  Create an intent to start
					// the delete command.  The cache service will start and handle the request.
					Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
					startService(deleteIntent);
				}
				return true;
				
			case R.id.download:
				if (cacheService != null)
				{
					cacheService.download(getCurrentFileUri(), false);
				}
				else
				{
					// We have no service reference yet.  Create an intent to start
					// the download.  The cache service will start and handle the request.
					Intent intent2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
					intent2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent2);
				}
				return true;
				
			// Jumps the display to the playlist's current index; if there is none, a toast
			// explains whether the playlist or only the current track is missing. Example:
			// playlist null gives error_no_playlist.
			case R.id.goto_current_track:
				
				Playlist playlistToScanForCurrentItem = playlist;
				if (playlistToScanForCurrentItem != null)
				{
					int index = playlistToScanForCurrentItem.getCurrentIndex();
					if (index != -1)
					{
						loadTrack(index);
						return true;
					}
				}
				
				int resId = R.string.no_current_track;
				if (playlist == null)
				{
					resId = R.string.error_no_playlist;
				}
				
				Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
				
				return true;
				
			case R.id.preferences:
				
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				
				return true;
				
			// Same rewind steps as context item 18: service seek to 0, saved position 0, and a
			// seek bar reset only for the displayed track.
			case R.id.rewind:
				
				if (isServiceOnThisTrack())
				{
					audioService.seekTo(0);

					if (cacheService != null && playlist != null)
					{
						AudioItem item1 = playlist.getCurrentItem();
						if (item1 != null)
						{
							cacheService.setPosition(item1.uri, 0);
						}
					}
				
					if (getSeekBar() != null)
					{
						if (isServicePlayingThisTrack())
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				return true;
				
			// Shares plain text built as title, then artist, album and short date in parentheses,
			// then the episode URI. Example: title "Ep 5", artist "A", no album, no date gives "Ep
			// 5 (A) " followed by the URI.
			case R.id.share:
	
				String itemDetails = "";
				String nowPlayingText = getTitle().toString();
				
				if (playlist != null)
				{
					AudioItem item1 = playlist.getItem(trackIndex);
					if (item1 != null)
					{
						String title = item1.title;
						String artist = item1.artist;
						String album = item1.album;
						String pubDate = item1.date;
						
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = pubDate != null && pubDate.length() > 0;
						
						if (hasArtist || hasAlbum || hasDate)
						{
							itemDetails = title + " (";
							
							if (hasArtist)
							{
								itemDetails += artist;
								if (hasAlbum)
								{
									itemDetails += ", " + album;
								}
								
								if (hasDate)
								{
									// Dates that DateParser cannot parse are left out of the
									// shared text rather than shown raw.
									Date aDate = DateParser.parse(pubDate);
									if (aDate != null)
									{
										itemDetails += ", " + DateUtils.formatDateTime(this, aDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else if (hasAlbum)
							{
								itemDetails += album;
								
								if (hasDate)
								{
									Date aDate = DateParser.parse(pubDate);
									if (aDate != null)
									{
										itemDetails += ", " + DateUtils.formatDateTime(this, aDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else if (hasDate)
							{
								Date aDate = DateParser.parse(pubDate);
								if (aDate != null)
								{
									itemDetails += DateUtils.formatDateTime(this, aDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							
							itemDetails += ")";
						}
						else
						{
							itemDetails = title;
						}
						
						itemDetails += " "; // some space between the episode title and url
						itemDetails += item1.uri;
					}

					// With a playlist present, the built details replace the activity title as the
					// text passed to the listening_to string.
					nowPlayingText = itemDetails;
				}
				
				Intent myIntent = new Intent(Intent.ACTION_SEND);
				
				myIntent.setType("text/plain");
				String shareBody = getString(R.string.listening_to, nowPlayingText);
				
				myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(myIntent);

				return(true);
				
			case R.id.stop:
				
				// Stop uses the same playlist-only check as the context Stop item.
				if (isServiceOnThisTrack())
				{
					Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				
				return true;
		}
		
        return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Recomputes item visibility each time the menu is shown; the helpers that change visibility
	 * call supportInvalidateOptionsMenu to trigger this.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoCurrentMenuItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean isServicePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()));
			    int index = playlist.getCurrentIndex();
			    // Goto is visible only when the service holds this playlist, it has a current
			    // index, and that index is not the one shown. Example: current 3, displayed 1
			    // shows it; current 3, displayed 3 hides it.
			    gotoCurrentMenuItem.setVisible(isServicePlaylist && index != -1 && index != trackIndex);
			}
			else
			{
				gotoCurrentMenuItem.setVisible(false);
			}
		}
		
		if (downloadEnabled && cacheService != null && playlist != null)
		{
			String currentFileUri = getCurrentFileUri();
			
			AudioItem item1 = playlist.getItem(trackIndex);
			
			// Downloadable means a remote item that is not cached yet; download and cancel are
			// then chosen from the cache status.
			boolean isDownloadable = (item1 != null && item1.isRemote() && !cacheService.isCached(currentFileUri));
			if (downloadMenuItem != null)
			{
				downloadMenuItem.setVisible(isDownloadable && canStartDownload(currentFileUri));
			}
			
			if (cancelDownloadMenuItem != null)
			{
				cancelDownloadMenuItem.setVisible(isDownloadable && isQueuedOrDownloading(currentFileUri));
			}
			
			if (deleteMenuItem != null)
			{
				// Delete is shown only for items that are already in the cache.
				deleteMenuItem.setVisible(isDownloadable == false && cacheService.isCached(getCurrentFileUri()));
			}
		}
		else
		{
			if (downloadMenuItem != null)
			{
				downloadMenuItem.setVisible(false);
			}
			
			if (cancelDownloadMenuItem != null)
			{
				cancelDownloadMenuItem.setVisible(false);
			}
			
			if (deleteMenuItem != null)
			{
				deleteMenuItem.setVisible(false);
			}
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
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Stores the displayed index under "Track", which onCreate reads back after recreation.
		savedInstanceState.putInt("Track", trackIndex);
	}

	
	/**
	 * Runs in order: choose playlist and track, read the player preference, bind the audio
	 * service, start and bind the cache service, register receivers, then fill the seek bar.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		if (playlist == null)
		{
			playlist = Podcast_1604905852_721b8ab411_PlaylistManager.getCurrentPlaylist();
		}
		
		if (playlist != null)
		{
			int index = -1;
			
        	// A track already chosen wins over the launch intent, so returning from another screen
        	// keeps the episode that was shown.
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
		
		playbackMode = PodcastPreferences.getPlayerType(this);
		
		// Binds only once per start cycle; serviceBindRequested stays true until onStop clears it.
		if(serviceBound == false && serviceBindRequested == false)
		{
			serviceBindRequested = true;

			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
			// Player type 2 is sent with the start action; the same value is checked when a
			// connection or state broadcast comes back.
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (cacheBound == false && cacheBindRequested == false)
		{
			cacheBindRequested = true;
			
			// Create the intent and start the service
			Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// The cache service is started as well as bound, so it keeps running after onStop
			// unbinds it; BIND_IMPORTANT raises the binding's priority.
			startService(i);

			// Create the intent and bind to the service
			bindService(i, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound)
		{
			if (cacheService != null)
			{
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604905852_721b8ab411_cache.dat");
			}
		}
		
		// Each receiver is created and registered only when its field is null; onStop clears the
		// fields so the next onStart registers again.
		if (audioReceiver == null)
		{
			IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
	
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
			{
				broadcastManager.registerReceiver(audioReceiver, audioServiceFilter);
			}
		}

		if (downloaderReceiver == null)
		{
			IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
	
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null)
			{
				broadcastManager.registerReceiver(downloaderReceiver, downloaderFilter);
			}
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
			{
				broadcastManager.registerReceiver(cacheReceiver, cacheFilter);
			}
		}
		
		// Takes effect only once the audio service is connected; before that the connection
		// callback calls it again.
		setupSeekBar();
	}
	
	/**
	 * Tears down what onStart set up, so no service callback or broadcast updates this screen
	 * while it is not visible.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		
		// The cache service reference is released before unbinding; the field may still be null if
		// the connection never arrived.
		AudioCacheService.release(this, cacheService);
		
		// Unbinding also happens for a bind that was only requested, since bindService already
		// registered the connection.
		if (serviceBound || serviceBindRequested)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}
		
		if (cacheBound)
		{
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}
		
		if (audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloaderReceiver != null)
		{
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (cacheReceiver != null)
		{
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Cached views are dropped here; showStatusText, getSeekBar and setupSeekBar look them up
		// again with findViewById.
		statusText = null;
		seekBar = null;
	}
	
	/**
	 * Skips ids already in the menu, since the same id can be reached from more than one branch or
	 * added by the superclass.
	 */
	private static void addMenuItemIfAbsent(ContextMenu menu, int itemId, int titleResId)
	{
		MenuItem item = menu.findItem(itemId);
		if (item == null)
		{
			menu.add(0, itemId, 0, titleResId);
		}
	}

	/**
	 * Shows exactly one of play or pause, and points taps on the whole buttons area at the
	 * matching action.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		if (playButton == null) { playButton = (ImageButton)findViewById(R.id.play); }
		if (pauseButton == null) { pauseButton = (ImageButton)findViewById(R.id.pause); }
		if (buttonsView == null) { buttonsView = findViewById(R.id.buttons); }
		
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
	 * False without a cache service; otherwise true unless the item is queued, downloading,
	 * downloaded or playing. Example: CANCELLED or ERROR allow a new download.
	 */
	private boolean canStartDownload(String url)
	{
		if (cacheService == null)
		{
			return false;
		}
		
		CacheStatus status = cacheService.getStatus(url);
		
		return (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
	}
	
	private boolean isDownloading(String url)
	{
		if (cacheService == null)
		{
			return false;
		}
		
		return (cacheService.getStatus(url) == CacheStatus.DOWNLOADING);
	}

	/**
	 * Used to decide whether to offer cancelling; updateCacheMenuItems uses isDownloading instead,
	 * which ignores QUEUED.
	 */
	private boolean isQueuedOrDownloading(String url)
	{
		if (cacheService == null)
		{
			return false;
		}
		
		CacheStatus status = cacheService.getStatus(url);
		
		return (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
	}
	
	/**
	 * Returns the displayed item's URI, or an empty string when there is no playlist or no item at
	 * trackIndex.
	 */
	private String getCurrentFileUri()
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				return item.uri;
			}
		}
		
		return "";
	}

	/**
	 * Looks up the seek bar lazily, since onStop clears the field.
	 */
	private SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}
	
	/**
	 * Picks the tint for the play and pause icons and the time, status, track and date texts.
	 * 0xFFFFFFFF selects the toolbar theme's text color, kept unchanged if the attribute is
	 * missing; any other value is used directly.
	 */
	private void applyColors(int toolbarColor)
	{
		if (toolbarColor == 0xFFFFFFFF)
		{
			int toolbarAttributeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarAttributeId != 0)
			{
				statusColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarAttributeId));
			}
		}
		else
		{
			statusColor = toolbarColor;
		}
		
		ImageView imageView = (ImageView)findViewById(R.id.play);
		if (imageView != null)
		{
			// SRC_IN keeps the icon's shape and replaces its pixels with the tint.
			imageView.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
		}
		
		imageView = (ImageView)findViewById(R.id.pause);
		if (imageView != null)
		{
			imageView.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
		}
		
		TextView textView = (TextView)findViewById(R.id.time_current);
		if (textView != null)
		{
			textView.setTextColor(statusColor);
		}
		
		textView = (TextView)findViewById(R.id.status_text);
		if (textView != null)
		{
			textView.setTextColor(statusColor);
		}

		textView = (TextView)findViewById(R.id.time_total);
		if (textView != null)
		{
			textView.setTextColor(statusColor);
		}
		
		textView = (TextView)findViewById(R.id.track_text);
		if (textView != null)
		{
			textView.setTextColor(statusColor);
		}
		
		textView = (TextView)findViewById(R.id.date_text);
		if (textView != null)
		{
			textView.setTextColor(statusColor);
		}
	}

	@Override
	protected final void applyColors(int toolbarColor, int toolbarThemeClass)
	{
		// -1 leaves both backgrounds unchanged; any other value colours the controls bar and the
		// episode header.
		if (toolbarColor != -1)
		{
			backgroundColor = toolbarColor;
			
			LinearLayout bottomLayout = (LinearLayout)findViewById(R.id.music_controls);
			if (bottomLayout != null)
			{
				bottomLayout.setBackgroundColor(backgroundColor);
			}
			
			LinearLayout topLayout = (LinearLayout)findViewById(R.id.episode_header);
			if (topLayout != null)
			{
				topLayout.setBackgroundColor(backgroundColor);
			}
		}
		
		// The theme class value is passed on to the one-argument overload, which treats it as a
		// color unless it equals 0xFFFFFFFF.
		applyColors(toolbarThemeClass);
	}

	/**
	 * Shows the episode at index and makes it the displayed track; an index with no item leaves
	 * everything unchanged, including trackIndex.
	 */
	private void loadTrack(int index)
	{
		String episodeTitle;
		String artistName;
		String date;
		String desc;
		
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				trackIndex = index;
	
				episodeTitle = item.title;
				desc = item.description;
				date = "";

				if (item.date != null && item.date.length() > 0)
				{
					Date aDate = DateParser.parse(item.date);
					Date current = new Date();
					if (aDate != null)
					{
						// Shows the date relative to now with minute resolution and abbreviated
						// units; an unparseable date is shown as the raw string.
						date = DateUtils.getRelativeTimeSpanString(aDate.getTime(), current.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else
					{
						date = item.date;
					}
				}
				
				TextView textView = (TextView)findViewById(R.id.title_text);
				if (textView != null)
				{
					textView.setText(episodeTitle);
				}
	
				textView = (TextView)findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null)
				{
					// Position text is 1-based. Example: trackIndex 0 in a 12-item playlist gives
					// x_of_y with 1 and 12.
					String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (textView != null)
					{
						textView.setText(trackText);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
				
				textView = (TextView)findViewById(R.id.date_text);
				if (date != null && date.length() > 0)
				{
					if (textView != null)
					{
						textView.setText(date);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
				
				textView = (TextView)findViewById(R.id.description_text);
				if (textView != null)
				{
					// A null description falls back to the no_description string; an empty one is
					// shown as is.
					if(desc == null)
					{
						desc = getString(R.string.no_description);
					}
					
					textView.setText(desc);
				}
				
				TextView artistHeadingTextView = (TextView)findViewById(R.id.artist_heading);
				View artistLineView = findViewById(R.id.artist_line);
				TextView ArtistTextView = (TextView)findViewById(R.id.artist_text);
				
				artistName = "";
				if (artistName.length() > 0)
				{
					if(artistHeadingTextView != null)
					{
						artistHeadingTextView.setVisibility(View.VISIBLE);
					}
					
					if(artistLineView != null)
					{
						artistLineView.setVisibility(View.VISIBLE);
					}
					
					if(ArtistTextView != null)
					{
						ArtistTextView.setText(artistName);
						ArtistTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(artistHeadingTextView != null)
					{
						artistHeadingTextView.setVisibility(View.GONE);
					}
					
					if(artistLineView != null)
					{
						artistLineView.setVisibility(View.GONE);
					}
					
					if(ArtistTextView != null)
					{
						ArtistTextView.setVisibility(View.GONE);
					}
				}
				
				// Status text is refreshed before the progress bar is hidden, which happens for
				// any status other than DOWNLOADING.
				refreshCacheStatus(item.uri);
				
				if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING)
				{
					hideDownloadProgress();
				}
				
				if(item.duration > 0)
				{
					setTotalTime(FormatUtils.formatDuration(item.duration));
					if (getSeekBar() != null)
					{
						// Item duration is in seconds while seek positions are milliseconds.
						// Example: 1800 s gives a max of 1,800,000.
						seekBar.setMax(item.duration * 1000);
					}
				}
				
				// A saved position of 0 or less puts the seek bar back at 0:00.
				refreshCachedProgress(item.uri);
				
				// Menu and control updates come last, after trackIndex is set, because each helper
				// reads it.
				updateGotoMenuItem();
				updateCacheMenuItems();
				updateControlsState();
				
				// The title and now-playing text are built but not used
				getString(R.string.Podcast_1604905852_721b8ab411_activity_title);
				new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, activityIndex)).append(")");
			}
		}
	}

	/**
	 * Marks the cache entry PAUSED before sending the PAUSE action, and acts only when the service
	 * holds this playlist at this index.
	 */
	private void pausePlayback()
	{
		if (audioService != null && playlist != null)
		{
			boolean playingThisTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex);
			if (playingThisTrack)
			{
				if (cacheService != null)
				{
					cacheService.setStatus(getCurrentFileUri(), CacheStatus.PAUSED);
				}
				
				Intent pauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(pauseIntent);
			}
		}
	}

	/**
	 * Hands our playlist to the service with autoplay before choosing how to play. Local files and
	 * assets play directly and live streams are ignored. Remote items play from the cache
	 * if cached, stream in STREAM mode, or otherwise start a download when one can start.
	 */
	private void startPlayback(PlayerType requestedPlayerType)
	{
		AudioItem item;
		
		if (playlist != null)
		{
			if (playlist.isValidIndex(trackIndex))
			{
				if (audioService != null)
				{
					// The service gets this playlist before any PLAY intent, so the TRACK_INDEX
					// extra refers to this list.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}
				
				item = playlist.getItem(trackIndex);
				if(item != null)
				{
					// The else below covers items that are local files or assets.
					if (!item.isLocalFile() && !item.isAsset())
					{
						if (item.isLiveStream())
						{
							// Live streams are not played
						}
						else if (item.isRemote())
						{
							if (cacheService != null)
							{
								// A cached remote file is played like a local one; the status
								// label shows STREAMING only if the service is already streaming
								// this same file.
								boolean cached = cacheService.isCached(item.uri);
								if (cached)
								{
									Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
									
									// The seek bar value in milliseconds is both the start point
									// sent to the service and the position saved in the cache.
									int seekPosition = getSeekPosition();
									intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
									cacheService.setPosition(item.uri, seekPosition);
									
			                		CacheStatus status = (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()) ? CacheStatus.STREAMING : CacheStatus.PLAYING;
			                		showCacheStatus(status);
			                		
									startAudioIntent(intent);
								}
								else if (requestedPlayerType == PlayerType.STREAM)
								{
									Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
									intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
									
									int seekPosition = getSeekPosition();
									intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
									cacheService.setPosition(item.uri, seekPosition);

									// Streaming shows PLAYING instead when the service is already
									// playing this file locally.
									CacheStatus status = (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()) ? CacheStatus.PLAYING : CacheStatus.STREAMING;
			                		showCacheStatus(status);

			                		startAudioIntent(intent);
								}
								else if (canStartDownload(item.uri))
								{
									String aUrl = item.uri;
									
									if (aUrl != null && aUrl.length() > 0)
									{
										if (StorageUtils.isStorageAvailable())
										{
											cacheService.setPosition(item.uri, getSeekPosition());
											
											// Cache status is updated once the service processes the request
											boolean result = cacheService.download(aUrl, true);
											if(result == false)
											{
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}
										}
										else
										{
											// External storage is not available.
											int resourceId = R.string.error_external_storage_not_available;
											Toast.makeText(this, resourceId, Toast.LENGTH_LONG).show();
										}
									}
								}
							}
							else
							{
								Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
							}
						}
					}
					else
					{
						// Local files and assets go straight to the service with the seek bar
						// position as the start point.
						Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
						
						int seekPosition = getSeekPosition();
						intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
						if (cacheService != null)
						{
							cacheService.setPosition(item.uri, seekPosition);
						}
						
        				showCacheStatus(CacheStatus.PLAYING);
						
						startAudioIntent(intent);
					}
				}
			}
		}
	}

	/**
	 * The start intent reaches the service first; a bind follows only if not yet bound, and
	 * otherwise the seek bar is refreshed from the live service.
	 */
	private void startAudioIntent(Intent intent)
	{
		startService(intent);
		
		if(serviceBound == false)
		{
			serviceBindRequested = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			setupSeekBar();
		}
	}
	
	/**
	 * Returns the seek bar position in milliseconds, or 0 when the bar is missing.
	 */
	private int getSeekPosition()
	{
		if (getSeekBar() != null)
		{
			return seekBar.getProgress();
		}
		
		return 0;
	}

	private CacheStatus getCacheStatus(String url)
	{
		// NONE stands in for an unbound cache service.
		CacheStatus status = (cacheService != null) ? cacheService.getStatus(url) : CacheStatus.NONE;
		return status;
	}

	/**
	 * Replaces only NONE with the fallback. Example: NONE with PLAYING gives PLAYING, while
	 * DOWNLOADED stays DOWNLOADED.
	 */
	private CacheStatus resolveCacheStatus(String friendlyUrlToCheck, CacheStatus defaultStatus)
	{
		CacheStatus status = getCacheStatus(friendlyUrlToCheck);
		if (status == CacheStatus.NONE)
		{
			status = defaultStatus;
		}
		
		return status;
	}
	
    /**
     * True whenever the service holds this playlist, whatever its current index;
     * isServicePlayingThisTrack also requires the index.
     */
    private boolean isServiceOnThisTrack()
    {
    	return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }
    
	/**
	 * Caches the time view on first use; startBlinking depends on this field being set.
	 */
	private void setCurrentTime(String currentTime)
	{
		if (currentTimeText == null)
		{
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		
		if (currentTimeText != null)
		{
			currentTimeText.setText(currentTime);
		}
	}

	private void setTotalTime(String totalTime)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		
		if (totalTimeText != null)
		{
			totalTimeText.setText(totalTime);
		}
	}

	/**
	 * An empty or null name never matches, so the empty URI returned for a missing item cannot
	 * match either.
	 */
	private boolean isCurrentFile(String fileName)
	{
		boolean result = false;
		
		if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFileUri()))
		{
			result = true;
		}
		
		return result;
	}

	private void refreshCacheStatus(String url)
	{
		if (cacheService != null)
		{
        	CacheStatus status = cacheService.getStatus(url);
        	showCacheStatus(status);
		}
	}

	/**
	 * Restores the saved position for url, or resets to 0:00 when none is stored; nothing happens
	 * without a cache service.
	 */
	private void refreshCachedProgress(String url)
	{
		if (cacheService != null)
		{
			int position = cacheService.getPosition(url);
			if (position > 0)
			{
				if (getSeekBar() != null)
				{
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				}
			}
			else
			{
				resetProgress();
			}
		}
	}

	private void showStatusText(String text)
	{
		if (statusText == null)
		{
			statusText = (TextView)findViewById(R.id.status_text);
		}
		
		if (statusText != null)
		{
			statusText.setText(text);
		}
	}
	
    /**
     * STOPPED and READY clear the text; every other status shows its own label.
     */
    private void showCacheStatus(CacheStatus status)
    {
        if (statusText == null)
        {
        	statusText = (TextView)findViewById(R.id.status_text);
        }
        
        if (statusText != null)
        {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
			{
				statusText.setText("");
			}
			else
			{
		    	String statusString = status.getLabel(this);
		        statusText.setText(statusString);
			}
        }
	}

	/**
	 * Looks up the progress bar lazily and hides it.
	 */
	private void hideDownloadProgress()
	{
		if (downloadProgressBar == null)
		{
			downloadProgressBar = (ProgressBar)findViewById(R.id.download_progress);
		}
		
		if (downloadProgressBar != null)
		{
			downloadProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Goto is visible when the service holds this playlist but its current index differs from the
	 * displayed track; the menu is invalidated only on a real change.
	 */
	private void updateGotoMenuItem()
	{
		if (gotoCurrentMenuItem != null)
		{
			boolean currentVisibility = gotoCurrentMenuItem.isVisible();
			boolean newVisibility = (audioService != null && trackIndex != -1 && isServiceOnThisTrack() && !isTrackSelected());
			if (currentVisibility != newVisibility)
			{
				gotoCurrentMenuItem.setVisible(newVisibility);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Adjusts download, cancel and delete visibility from cache state, invalidating the menu only
	 * if something changed; with no cache service or playlist, all three are hidden.
	 */
	private void updateCacheMenuItems()
	{
		boolean invalidateMenu = false;
		
		if (cacheService != null && playlist != null)
		{
			String currentFileUri = getCurrentFileUri();

			AudioItem item1 = playlist.getItem(trackIndex);
			
			boolean isDownloadable = (item1 != null && item1.isRemote() && !cacheService.isCached(currentFileUri));
			if (downloadMenuItem != null)
			{
				boolean oldVisibility = downloadMenuItem.isVisible();
				boolean newVisibility = isDownloadable && canStartDownload(currentFileUri);
				if (oldVisibility != newVisibility)
				{
					downloadMenuItem.setVisible(newVisibility);
					invalidateMenu = true;
				}
			}
			
			if (cancelDownloadMenuItem != null)
			{
				boolean oldVisibility = cancelDownloadMenuItem.isVisible();
				// Cancel here requires DOWNLOADING, while onPrepareOptionsMenu also shows it for
				// QUEUED.
				boolean newVisibility = isDownloadable && isDownloading(currentFileUri);
				if (oldVisibility != newVisibility)
				{
					cancelDownloadMenuItem.setVisible(newVisibility);
					invalidateMenu = true;
				}
			}
			
			if (deleteMenuItem != null)
			{
				boolean oldVisibility = deleteMenuItem.isVisible();
				boolean newVisibility = isDownloadable && cacheService.isCached(getCurrentFileUri());
				if (oldVisibility != newVisibility)
				{
					deleteMenuItem.setVisible(newVisibility);
					invalidateMenu = true;
				}
			}
		}
		else
		{
			// cache is not bound or playlist is null
			
			if (downloadMenuItem != null && downloadMenuItem.isVisible())
			{
				downloadMenuItem.setVisible(false);
				invalidateMenu = true;
			}
			
			if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible())
			{
				cancelDownloadMenuItem.setVisible(false);
				invalidateMenu = true;
			}
			
			if (deleteMenuItem != null && deleteMenuItem.isVisible())
			{
				deleteMenuItem.setVisible(false);
				invalidateMenu = true;
			}
		}
		
		if (invalidateMenu)
		{
			supportInvalidateOptionsMenu();
		}
	}

    /**
     * Sets buttons, blinking and status text from the service's current state; nothing changes
     * without a connected service.
     */
    private void updateControlsState()
	{
		if (audioService != null)
		{
	    	updatePlayPauseButtons(audioService.isPlaying());
	
	    	PlaybackState state = audioService.getState();
    		
        	// Playing refreshes the seek bar, which also schedules progressUpdater.
        	if (state == PlaybackState.Playing)
        	{
        		setupSeekBar();
				startBlinking();
    			showCacheStatus(resolveCacheStatus(getCurrentFileUri(), CacheStatus.PLAYING));
        	}
        	else if (state == PlaybackState.Paused)
        	{
				stopBlinking();
    			showCacheStatus(CacheStatus.PAUSED);
        	}
        	else if (state == PlaybackState.Stopped)
			{
				resetProgress();
				startBlinking();
    			// Stopped resets progress to 0:00 and shows the cache status, falling back to
    			// STOPPED when there is none.
    			showCacheStatus(resolveCacheStatus(getCurrentFileUri(), CacheStatus.STOPPED));
			}
        	else if (state == PlaybackState.Preparing)
        	{
				startBlinking();
				
        		if (playlist != null)
        		{
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null)
					{
						if (item.isRemote())
						{
							boolean isCached = (cacheService != null && cacheService.isCached(item.uri));
							// Only a remote item without a cached copy shows the buffering text
							// while preparing.
							if (!isCached)
							{
				        		// It's remote and not cached, so it'll be streamed
								
								showStatusText(getString(R.string.buffering));
							}
						}
					}
        		}
        	}
		}
	}

	/**
	 * Puts the bar at 0 and shows 0:00.
	 */
	private void resetProgress()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}

	    setCurrentTime("0:00");
	}

	private void stopBlinking()
	{
		if (blinkTimer != null)
		{
			blinkTimer.stop();
		}
	}
    
	/**
	 * Does nothing until currentTimeText has been looked up by setCurrentTime; the text is made
	 * visible as blinking begins.
	 */
	private void startBlinking()
	{
		if (blinkTimer != null && currentTimeText != null)
		{
			blinkTimer.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the live position when the service is prepared on this exact track; otherwise shows
	 * the cached position for the displayed item. Nothing happens until both the seek bar and the
	 * service exist.
	 */
	private void setupSeekBar()
	{
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null && audioService != null)
        {
        	boolean isSameService = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
        	boolean playingThisTrack = (isSameService && audioService.currentIndex == trackIndex);
        	if(audioService.isPrepared() && playingThisTrack)
        	{
	    		// Service duration and position are in milliseconds, unlike the seconds stored on
	    		// the item.
	    		seekBar.setMax(audioService.getDuration());
	    		
	        	int position = audioService.getPosition();
	        	if(position > 0)
	        	{
	    			seekBar.setProgress(position);
	            	setCurrentTime(FormatUtils.formatMilliseconds(position));
	        	}
	        	else
	        	{
	        		seekBar.setProgress(0);
			    	setCurrentTime("0:00");
	        	}
	        	
	        	int duration = audioService.getDuration();
	        	if(duration > 0)
	        	{
	        		setTotalTime(FormatUtils.formatMilliseconds(duration));
	        	}
    			else
    			{
    				setTotalTime("0:00");
    			}
	        	
	        	if(audioService.isPlaying())
	    		{
	    			// Starts the once-a-second refresh; progressUpdater reschedules itself only
	    			// while playing.
	    			seekBar.postDelayed(progressUpdater, 1000);
	    		}
        	}
        	else
        	{
        		// Track is not current track in playlist
        		
    			AudioItem item = null;
    			if (playlist != null)
    			{
    				item = playlist.getItem(trackIndex);
    			}
        		
        		if (cacheService != null && item != null)
        		{
		    		int position = cacheService.getPosition(item.uri);
		    		if (position > 0)
		    		{
						seekBar.setProgress(position);
				        setCurrentTime(FormatUtils.formatMilliseconds(position));
		    		}
		    		else
					{
						seekBar.setProgress(0);
			        	setCurrentTime("0:00");
					}
        		}
        		else
        		{
					// Without cached data the bar goes to 0 but the time text is left as it was.
					seekBar.setProgress(0);
        		}
			}
			
			// A fresh listener is set on every call, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStartTrackingTouch(SeekBar bar)
				{
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar bar)
				{
				}
				
				@Override
				public void onProgressChanged(SeekBar bar, int seekPosition, boolean isFromUser)
				{
					// Only user drags act; a drag seeks the service if it is on this track and
					// always saves the new position for the displayed item.
					if (isFromUser && audioService != null)
					{
			        	boolean isSameService = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			        	if (isSameService && audioService.currentIndex == trackIndex)
			        	{
							audioService.seekTo(seekPosition);
			        	}

			        	setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
			        	
						if (cacheService != null)
						{
							cacheService.setPosition(getCurrentFileUri(), seekPosition);
						}
					}
				}
			});
			
			// The pause button is shown only when the service is playing this exact track.
			updatePlayPauseButtons(audioService.isPlaying() && playingThisTrack);
        }
	}

	final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View v)
		{
			pausePlayback();
		}
	}

	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View v)
		{
			startPlayback(playbackMode);
			
			getString(R.string.Podcast_1604905852_721b8ab411_activity_title);
		}
	}
	
	/**
	 * Applies audio service broadcasts to this screen, using only those about the displayed track.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				
				boolean isRemotePlayer = (playerType == 2);
				boolean altersDisplay = true;

				// The broadcast changes the display only for player type 2, when the playlist's
				// current index is the displayed track and the broadcast item matches it.
				boolean currentItemValid = (isRemotePlayer && playlist != null && currentItem != null && playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs(playlist.getCurrentItem()));
				if (currentItemValid == false)
				{
					// Current index in playlist not same as track being displayed.
					altersDisplay = false;
				}
				
				if (altersDisplay)
				{
					// The state extra holds a PlaybackState constant name, which valueOf converts
					// back.
					PlaybackState playbackState = PlaybackState.valueOf(state);
					updatePlayPauseButtons(playbackState == PlaybackState.Playing);
		        	if (playbackState == PlaybackState.Playing)
		        	{
		        		setupSeekBar();
						startBlinking();
		        		showCacheStatus(resolveCacheStatus(getCurrentFileUri(), CacheStatus.PLAYING));
		        	}
		        	else if (playbackState == PlaybackState.Paused)
		        	{
						stopBlinking();
		        		showCacheStatus(CacheStatus.PAUSED);
		        	}
		        	else if (playbackState == PlaybackState.Stopped)
					{
						resetProgress();
						startBlinking();
		        		showCacheStatus(resolveCacheStatus(getCurrentFileUri(), CacheStatus.STOPPED));
					}
		        	else if (playbackState == PlaybackState.Preparing)
		        	{
						startBlinking();
						
		        		if (playlist != null)
		        		{
							AudioItem item = playlist.getItem(trackIndex);
							if (item != null)
							{
				        		if (item.isRemote() == true)
				        		{
				        			boolean isCached = (cacheService != null && cacheService.isCached(item.uri));
				        			if (!isCached)
				        			{
						        		// It's remote and not cached, so it'll be streamed
										
						        		showStatusText(getString(R.string.buffering));
				        			}
				        		}
							}
		        		}
		        	}
	
	        		if (PlaybackState.valueOf(state) == PlaybackState.Playing)
		            {
		            	updateGotoMenuItem();
		            }
				}
				else
				{
					resetProgress();
					updatePlayPauseButtons(false);
					startBlinking();
				}
			}
		    else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				String aFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Position updates for another file are ignored; matching ones move the bar and
				// are saved as the resume point.
				if(isCurrentFile(aFile))
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if(getSeekBar() != null)
					{
						seekBar.setProgress(seekPosition);
				        setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
					}
					
					if(cacheService != null)
					{
						cacheService.setPosition(aFile, seekPosition);
					}
				}
			}
			else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Now-playing text changes are not shown here
			}
			else if("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
			{
				int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Follows the service to its new track only when it holds this playlist and the
				// index differs from the one shown.
				if(newTrackIndex != trackIndex && isServiceOnThisTrack())
				{
					loadTrack(newTrackIndex);
				}
			}
			else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				if (audioService != null)
				{
					// Errors are shown only while an audio service is connected.
					showCacheStatus(CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Applies cache service broadcasts, acting only on events for this screen's cache files or for
	 * the displayed episode's URI.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
	
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// A load finishing for either the shared file or this screen's own file can change
				// cached state, so the menu items are recomputed.
				if(fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604905852_721b8ab411_cache.dat")))
				{
					updateCacheMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUri()))
				{
					updateCacheMenuItems();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentFileUri()))
					{
						hideDownloadProgress();
						updateCacheMenuItems();
						
						showCacheStatus(CacheStatus.DOWNLOADED);
						
						AudioCacheService cache = cacheService;
	
						if (fromUri != null && cache != null)
						{
							if (playlist != null)
							{
								// -1 means no live position, so only the status is stored; when
								// the service is playing this track its position is saved with the
								// status.
								int seekPosition = -1;
								
								if (isServicePlayingThisTrack())
								{
									seekPosition = audioService.getPosition();
								}
								
								if (seekPosition != -1)
								{
									cache.setPositionAndStatus(fromUri, seekPosition, CacheStatus.DOWNLOADED);
								}
								else
								{
									cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
								}
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentFileUri()))
					{
						showStatusText(context.getString(R.string.status_deleted));
						
						if (handler != null)
						{
							// The "deleted" text stays for 4500 ms, then the status reverts to
							// PLAYING, PAUSED or the cache status, and the menu items are
							// refreshed.
							handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									if (audioService != null)
									{
										if (audioService.isPlaying())
										{
											showCacheStatus(CacheStatus.PLAYING);
										}
										else if (audioService.isPaused())
										{
											showCacheStatus(CacheStatus.PAUSED);
										}
										else if (cacheService != null)
										{
								    		CacheStatus cacheStatus = cacheService.getStatus(getCurrentFileUri());
								    		showCacheStatus(cacheStatus);
										}
									}
									else if (cacheService != null)
									{
							    		CacheStatus cacheStatus = cacheService.getStatus(getCurrentFileUri());
							    		showCacheStatus(cacheStatus);
									}
									
									updateCacheMenuItems();
								}
							}, 4500);
						}
						
						Toast.makeText(Podcast_1604905852_721b8ab411_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentFileUri()))
					{
						showCacheStatus(CacheStatus.CANCELLED);
		        		
						updateCacheMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentFileUri()))
					{
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0)
						{
							String errorString = context.getString(R.string.error_message, errorMessage);
							showStatusText(errorString);
						}
						else
						{
							showCacheStatus(CacheStatus.ERROR);
						}
						
						updateCacheMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentFileUri()))
					{
						String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (statusString != null)
						{
							// The status extra holds a CacheStatus constant name.
							CacheStatus status = CacheStatus.valueOf(statusString);
							
							showCacheStatus(status);
							
							updateCacheMenuItems();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Shows download progress, cancellation and errors from the file downloader for the displayed
	 * episode only.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentFileUri()))
					{
						long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
						long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);
						// With a known total, text and bar both show progress. Example: 5,000,000
						// of 20,000,000 bytes gives max 20,000,000 and progress 5,000,000, and the
						// bar hides once progress reaches the total.
						if (totalBytes > 0L)
						{
							String progressString = FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
							showStatusText(progressString);
				
							// ProgressBar takes int values, so both byte counts are converted to
							// int first.
							int syncProgressBytes = FormatUtils.toIntExact(progressBytes);
							int syncTotalBytes = FormatUtils.toIntExact(totalBytes);
				
							if (downloadProgressBar == null)
							{
								downloadProgressBar = (ProgressBar)findViewById(R.id.download_progress);
							}
				
							if (downloadProgressBar != null)
							{
								downloadProgressBar.setMax(syncTotalBytes);
								downloadProgressBar.setProgress(syncProgressBytes);
								boolean visible = syncProgressBytes < syncTotalBytes;
								downloadProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
							}
						}
						else
						{
							// An unknown total (0) shows only the bytes received so far, without
							// touching the bar.
							String progressString = FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
							showStatusText(progressString);
						}
						
						// Update menu in case download has started or completed.
						updateCacheMenuItems();
					}
				}
			}
		    else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
		    {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (fromUri.equals(getCurrentFileUri()))
					{
		        		showCacheStatus(CacheStatus.CANCELLED);
		        		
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
					if (fromUri.equals(getCurrentFileUri()))
					{
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0)
						{
							String errorString = context.getString(R.string.error_message, errorMessage);
							showStatusText(errorString);
						}
						else
						{
							showCacheStatus(CacheStatus.ERROR);
						}
						
						hideDownloadProgress();
						
						updateCacheMenuItems();
					}
				}
		    }
		}
	}
	
	/**
	 * Refreshes the seek bar once a second from the service position, but only for the displayed
	 * track; it reschedules only while playing, and setupSeekBar starts it again after a pause or
	 * stop.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if(seekBar != null && audioService != null)
			{
				if(audioService.isPlaying() || audioService.isPaused())
				{
		        	boolean isSameService = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
		        	// Another track playing leaves this bar as it is, but the loop keeps running
		        	// while the service plays.
		        	boolean playingThisTrack = (playlist != null && isSameService && audioService.currentIndex == trackIndex);
					if(playingThisTrack)
					{
						int seekPosition = audioService.getPosition();
						if(seekPosition > 0)
						{
							seekBar.setProgress(seekPosition);
							setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
						}
						else
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
					
					if(audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};
}
